/*
 * Implements a deep-alloy melee weapon whose two kinds each carry a primary and a secondary skill.
 * The saber's primary strikes enemies in a cone and marks them; its secondary strikes enemies in a
 * ring and deals extra damage to marked ones. The lance's primary pierces along the look line and
 * lunges the player forward; its secondary lifts and slows nearby enemies. Every skill call goes
 * through activate, which checks a per-skill cooldown stored on the player, spends artifact
 * energy, writes the new deadline and then dispatches on kind and the secondary flag. Saber marks
 * live on the target's persistent data, keyed by player UUID string with an absolute game-time
 * deadline, so several players can mark one entity at once.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.item.tool.DeepAlloyTier;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LandmarkWeaponItem extends EchoMeleeWeaponItem implements WeaponSkill {
    /**
     * Names a compound on the target's persistent data that maps each marking player's UUID string
     * to the game tick its mark lasts until.
     */
    private static final String CODEX_MARKS_KEY = "ue_codex_marks";
    /**
     * This key and the next hold a single owner and deadline directly on the entity;
     * migrateLegacyMark copies a still-live pair into the per-player map and always deletes both
     * keys.
     */
    private static final String CODEX_MARK_OWNER = "ue_codex_mark_owner";
    private static final String CODEX_MARK_UNTIL = "ue_codex_mark_until";
    /**
     * Caps the marks compound after addAnnotationMark writes to it: entries expiring soonest are
     * evicted first, and the marking player's own entry is never evicted.
     */
    private static final int MAX_ACTIVE_CODEX_MARKS = 64;

    private final Kind kind;
    /**
     * Also builds the cooldown keys and tooltip translation keys, so two items sharing a
     * tooltipKey also share cooldown deadlines on a player.
     */
    private final String tooltipKey;

    public LandmarkWeaponItem(Kind kind, double attackDamage, double attackSpeed, String tooltipKey, Properties properties) {
        super(DeepAlloyTier.INSTANCE, attackDamage, attackSpeed, tooltipKey, properties);
        this.kind = kind;
        this.tooltipKey = tooltipKey;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Accepts the kind's own material first, then falls back to the superclass check.
        boolean themed = switch (kind) {
            case PALIMPSEST_SABER -> repair.is(ModItems.PALIMPSEST_LEAF.get());
            case ORRERY_LANCE -> repair.is(ModItems.ORRERY_PRISM_CORE.get());
        };
        return themed || super.isValidRepairItem(stack, repair);
    }

    @Override
    public boolean activateSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return activate(level, player, hand, false);
    }

    @Override
    public boolean hasSecondarySkill() {
        return true;
    }

    @Override
    public boolean activateSecondarySkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return activate(level, player, hand, true);
    }

    private boolean activate(ServerLevel level, ServerPlayer player, InteractionHand hand, boolean secondary) {
        int energyCost = energyCost(secondary);
        int cooldownTicks = cooldownTicks(secondary);
        // Primary and secondary skills keep separate deadlines in the player's persistent data,
        // e.g. tooltipKey "x" gives "ue_x_primary_until" and "ue_x_secondary_until".
        String cooldownKey = "ue_" + tooltipKey + (secondary ? "_secondary_until" : "_primary_until");
        // Overworld game time serves as the single clock, so deadlines compare the same in every
        // dimension; this value is also passed on as now for mark deadlines.
        long now = player.server.overworld().getGameTime();
        long until = WeaponSkillSupport.normalizeCooldownDeadline(player, cooldownKey, now, cooldownTicks);
        // Cooldown is checked before energy is spent, so an attempt made during cooldown costs no
        // energy.
        if (until > now) {
            // Rounds the remaining ticks up to whole seconds: 41 ticks left gives (41 + 19) / 20 =
            // 3, and 1 tick gives 1.
            long seconds = Math.max(1L, (until - now + 19L) / 20L);
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.landmark_gear.cooldown", seconds),
                    true
            );
            return false;
        }
        // A failed energy payment returns before the deadline is written, so the skill stays ready
        // to retry.
        if (!ArtifactManager.spendEnergy(player, energyCost)) {
            return false;
        }
        // The deadline is written only after energy is paid and before the effect runs.
        player.getPersistentData().putLong(cooldownKey, WeaponSkillSupport.safeDeadline(now, cooldownTicks));

        if (kind == Kind.PALIMPSEST_SABER) {
            if (secondary) {
                replayAnnotations(level, player, now);
            } else {
                inscribeTargets(level, player, now);
            }
        } else if (secondary) {
            suspendOrbit(level, player);
        } else {
            pierceOrbit(level, player);
        }

        // Reached only by a cast that passed both checks, so only successful casts animate the
        // swing.
        player.swing(hand, true);
        return true;
    }

    /**
     * Energy cost as passed to ArtifactManager.spendEnergy: saber 10 primary and 22 secondary,
     * lance 12 and 26.
     */
    private int energyCost(boolean secondary) {
        if (kind == Kind.PALIMPSEST_SABER) {
            return secondary ? 22 : 10;
        }
        return secondary ? 26 : 12;
    }

    /**
     * Ticks at 20 per second: saber 2 s primary and 7 s secondary, lance 2.5 s and 8.5 s.
     */
    private int cooldownTicks(boolean secondary) {
        if (kind == Kind.PALIMPSEST_SABER) {
            return secondary ? 140 : 40;
        }
        return secondary ? 170 : 50;
    }

    /**
     * Damages up to six nearest hostile, visible targets within 12 blocks and about 63 degrees of
     * the look direction, and gives each target that takes damage a 200-tick mark for
     * replayAnnotations to consume.
     */
    private void inscribeTargets(ServerLevel level, ServerPlayer player, long now) {
        WeaponFxTheme.Theme fx = WeaponFxTheme.PALIMPSEST_SABER;
        List<LivingEntity> targets = coneTargets(level, player, 12.0D, 0.45D, 6);
        for (LivingEntity target : targets) {
            // A target the damage call rejects gets no mark, no weakness and no hit effect.
            if (!hurtWithSkill(player, target, 15.0F)) {
                continue;
            }
            addAnnotationMark(target, player, WeaponSkillSupport.safeDeadline(now, 200L), now);
            if (!isBoss(target)) {
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, true, false, true));
            }
            WeaponFx.hitMark(level, target, fx);
        }
        WeaponFx.slashArc(level, player, fx, 12.0D, WeaponFx.halfAngleOf(0.45D));
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.9F, 1.35F);
    }

    /**
     * Selects up to ten nearest hostile targets in line of sight within a 9-block sphere; the
     * inflated box only narrows the candidates and the squared-distance test against 81 trims its
     * corners.
     */
    private void replayAnnotations(ServerLevel level, ServerPlayer player, long now) {
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(9.0D),
                entity -> isHostileTarget(player, entity)
                        && player.distanceToSqr(entity) <= 81.0D
                        && player.hasLineOfSight(entity)
        ).stream().sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(10L).toList();
        for (LivingEntity target : targets) {
            // Checking the mark also prunes expired entries and removes the compound when none
            // remain.
            boolean boosted = hasAnnotationMark(target, player, now);
            // A marked target takes 28 damage instead of 10, and its mark is consumed only when
            // that damage lands, so a rejected hit keeps the mark for a later replay.
            if (!hurtWithSkill(player, target, boosted ? 28.0F : 10.0F)) {
                continue;
            }
            if (boosted) {
                clearAnnotationMark(target, player);
                WeaponFx.heavyHitMark(level, target, WeaponFxTheme.PALIMPSEST_SABER);
                level.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else {
                WeaponFx.hitMark(level, target, WeaponFxTheme.PALIMPSEST_SABER);
            }
        }
        WeaponFx.groundRing(level, player, WeaponFxTheme.PALIMPSEST_SABER, 9.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /**
     * The deadline argument is the absolute tick that gets stored.
     */
    private static void addAnnotationMark(LivingEntity target, ServerPlayer player, long deadline, long now) {
        CompoundTag data = target.getPersistentData();
        CompoundTag marks = data.getCompound(CODEX_MARKS_KEY);
        // Runs first so a mark stored under the single-owner keys is counted in pruning and
        // eviction.
        migrateLegacyMark(data, marks, now);
        pruneExpiredMarks(marks, now);
        String playerId = player.getStringUUID();
        // Makes room before writing: a player who already has an entry overwrites it, so up to 64
        // entries may stay; a new player leaves space for one, e.g. 64 live marks from others plus
        // a new marker evicts the one expiring soonest.
        pruneOldestMarks(marks, playerId, marks.contains(playerId, Tag.TAG_LONG) ? MAX_ACTIVE_CODEX_MARKS : MAX_ACTIVE_CODEX_MARKS - 1);
        marks.putLong(playerId, deadline);
        // The compound is put back explicitly because getCompound returns a new, unattached tag
        // when the key is absent.
        data.put(CODEX_MARKS_KEY, marks);
    }

    private static boolean hasAnnotationMark(LivingEntity target, ServerPlayer player, long now) {
        CompoundTag data = target.getPersistentData();
        CompoundTag marks = data.getCompound(CODEX_MARKS_KEY);
        migrateLegacyMark(data, marks, now);
        pruneExpiredMarks(marks, now);
        if (marks.isEmpty()) {
            data.remove(CODEX_MARKS_KEY);
            return false;
        }
        // Stores the pruned compound back so expired entries and the removed single-owner keys
        // stay gone from the entity.
        data.put(CODEX_MARKS_KEY, marks);
        String playerId = player.getStringUUID();
        // The deadline tick itself still counts as marked.
        return marks.contains(playerId, Tag.TAG_LONG) && marks.getLong(playerId) >= now;
    }

    /**
     * Called only right after hasAnnotationMark in the same pass, so migration and expiry pruning
     * are not repeated; an emptied compound is removed rather than stored.
     */
    private static void clearAnnotationMark(LivingEntity target, ServerPlayer player) {
        CompoundTag data = target.getPersistentData();
        CompoundTag marks = data.getCompound(CODEX_MARKS_KEY);
        marks.remove(player.getStringUUID());
        if (marks.isEmpty()) {
            data.remove(CODEX_MARKS_KEY);
        } else {
            data.put(CODEX_MARKS_KEY, marks);
        }
    }

    private static void migrateLegacyMark(CompoundTag data, CompoundTag marks, long now) {
        if (data.contains(CODEX_MARK_UNTIL, Tag.TAG_LONG)) {
            String owner = data.getString(CODEX_MARK_OWNER);
            long until = data.getLong(CODEX_MARK_UNTIL);
            // An empty owner or a deadline already past is dropped, but both single-owner keys are
            // removed in every case, including when the deadline key is absent or not a long.
            if (!owner.isEmpty() && until >= now) {
                marks.putLong(owner, until);
            }
        }
        data.remove(CODEX_MARK_OWNER);
        data.remove(CODEX_MARK_UNTIL);
    }

    private static void pruneExpiredMarks(CompoundTag marks, long now) {
        // Iterates over a copy of the key set because entries are removed inside the loop; entries
        // that are not longs are discarded as well.
        for (String key : List.copyOf(marks.getAllKeys())) {
            if (!marks.contains(key, Tag.TAG_LONG) || marks.getLong(key) < now) {
                marks.remove(key);
            }
        }
    }

    /**
     * Removes entries in ascending deadline order, skipping protectedKey, until overflow reaches
     * zero; its caller runs pruneExpiredMarks first, so every key here holds a long deadline.
     */
    private static void pruneOldestMarks(CompoundTag marks, String protectedKey, int maxCount) {
        int overflow = marks.getAllKeys().size() - maxCount;
        if (overflow <= 0) {
            return;
        }
        for (String key : marks.getAllKeys().stream().sorted(Comparator.comparingLong(marks::getLong)).toList()) {
            if (overflow <= 0) {
                return;
            }
            if (!key.equals(protectedKey)) {
                marks.remove(key);
                overflow--;
            }
        }
    }

    /**
     * Hits up to six targets within 1.1 blocks of the look line up to the clipped reach, then
     * launches the player forward along that line.
     */
    private void pierceOrbit(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme fx = WeaponFxTheme.ORRERY_LANCE;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Shortened to the first block collider so targets behind walls are not hit, while fluids
        // do not stop it; e.g. a wall 7 blocks ahead gives reach 7 instead of 18.
        double reach = clippedReach(level, player, eye, look, 18.0D);
        List<LivingEntity> targets = lineTargets(level, player, eye, look, reach, 1.1D, 6);
        for (LivingEntity target : targets) {
            if (hurtWithSkill(player, target, 17.0F)) {
                WeaponFx.hitMark(level, target, fx);
                if (!isBoss(target)) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, true, false, true));
                }
            }
        }
        WeaponFx.pierceBeam(level, player, fx, eye, look, reach);
        // Horizontal speed is 1.15 times the look vector, and vertical speed is look.y * 0.85 +
        // 0.08 with a floor of 0.08, so aiming straight down (y = -1) still gives 0.08 upward
        // instead of -0.77.
        player.setDeltaMovement(look.x * 1.15D, Math.max(0.08D, look.y * 0.85D + 0.08D), look.z * 1.15D);
        // Flags the velocity set on the server so it is sent to the client.
        player.hurtMarked = true;
        // Clears accumulated fall distance so falling before the lunge does not turn into fall
        // damage.
        player.fallDistance = 0.0F;
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.15F);
    }

    /**
     * Uses the same 9-block sphere selection as replayAnnotations. Each non-boss target that takes
     * damage gets 35 ticks of levitation and 4 s of Slowness II, and the caster always gets 5 s of
     * slow falling, whether or not anything was hit.
     */
    private void suspendOrbit(ServerLevel level, ServerPlayer player) {
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(9.0D),
                entity -> isHostileTarget(player, entity)
                        && player.distanceToSqr(entity) <= 81.0D
                        && player.hasLineOfSight(entity)
        ).stream().sorted(Comparator.comparingDouble(player::distanceToSqr)).limit(10L).toList();
        for (LivingEntity target : targets) {
            if (!hurtWithSkill(player, target, 22.0F)) {
                continue;
            }
            if (!isBoss(target)) {
                target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 35, 0, true, false, true));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, true, false, true));
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.ORRERY_LANCE);
            WeaponFx.dashTrail(level, target.position(), new Vec3(0.0D, 1.0D, 0.0D), target.getBbHeight() + 1.2D, WeaponFxTheme.ORRERY_LANCE);
        }
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, false, true));
        WeaponFx.groundRing(level, player, WeaponFxTheme.ORRERY_LANCE, 9.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.15F, 0.75F);
    }

    /**
     * Uses a coarse box query inflated by range, then exact checks from the eye to each target's
     * box center: within range, and a cosine to the look vector of at least minDot (0.45 is about
     * 63 degrees off-axis); sorting uses distance from the player's position, not the eye.
     */
    private static List<LivingEntity> coneTargets(ServerLevel level, ServerPlayer player, double range, double minDot, int limit) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        return level.getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(range),
                        entity -> isHostileTarget(player, entity)
                ).stream()
                .filter(target -> {
                    Vec3 toTarget = target.getBoundingBox().getCenter().subtract(eye);
                    return toTarget.lengthSqr() <= range * range
                            && toTarget.normalize().dot(look) >= minDot
                            && player.hasLineOfSight(target);
                })
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .limit(limit)
                .toList();
    }

    private static double clippedReach(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double range) {
        BlockHitResult hit = level.clip(new ClipContext(
                eye,
                eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A miss means no block collider within range, so the full range is returned; otherwise
        // the result is the distance from the eye to the hit point.
        return hit.getType() == HitResult.Type.MISS ? range : eye.distanceTo(hit.getLocation());
    }

    private static List<LivingEntity> lineTargets(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double reach, double radius, int limit) {
        return WeaponSkillSupport.lineTargets(level, player, reach, radius, limit);
    }

    private static boolean isHostileTarget(ServerPlayer player, LivingEntity target) {
        return WeaponSkillSupport.isHostile(player, target);
    }

    private static boolean hurtWithSkill(ServerPlayer player, LivingEntity target, float amount) {
        return WeaponSkillSupport.hurt(player, target, amount);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // Adds three lines built from tooltipKey: primary and secondary descriptions, each showing
        // its bound key, then a gray detail line.
        tooltipComponents.add(Component.translatable(
                "tooltip.unknown_echoes.weapon." + tooltipKey + ".primary",
                Component.keybind("key.unknown_echoes.weapon_skill")
        ).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(
                "tooltip.unknown_echoes.weapon." + tooltipKey + ".secondary",
                Component.keybind("key.unknown_echoes.weapon_secondary_skill")
        ).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(
                "tooltip.unknown_echoes.weapon." + tooltipKey + ".detail"
        ).withStyle(ChatFormatting.GRAY));
    }

    public enum Kind {
        PALIMPSEST_SABER,
        ORRERY_LANCE
    }
}
