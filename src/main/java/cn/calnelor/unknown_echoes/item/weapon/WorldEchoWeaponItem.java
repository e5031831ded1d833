/*
 * Implements a two-skill weapon item whose behaviour depends on a Kind value: the greatsword and
 * the spear each have a primary and a secondary skill. Both public skill entry points funnel into
 * activate, which checks a per-skill cooldown deadline kept in the player's persistent data,
 * spends artifact energy, records a new deadline, and only then runs one of four skill routines.
 * The skill routines find targets, damage them through WeaponSkillSupport, and emit particles and
 * sounds; clippedReach caps line skills at the first solid block.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.item.tool.DeepAlloyTier;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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

public class WorldEchoWeaponItem extends EchoMeleeWeaponItem implements WeaponSkill {
    /**
     * Energy costs per kind and skill; activate spends them only after the cooldown check passes.
     */
    private static final int GREAT_PRIMARY_COST = 18;
    private static final int GREAT_SECONDARY_COST = 36;
    private static final int SPEAR_PRIMARY_COST = 16;
    private static final int SPEAR_SECONDARY_COST = 40;

    /**
     * Cooldowns in game ticks at 20 per second, so 80 is 4 seconds and 280 is 14 seconds.
     */
    private static final int GREAT_PRIMARY_COOLDOWN = 80;
    private static final int GREAT_SECONDARY_COOLDOWN = 240;
    private static final int SPEAR_PRIMARY_COOLDOWN = 60;
    private static final int SPEAR_SECONDARY_COOLDOWN = 280;

    private final Kind kind;
    private final String tooltipKey;

    /**
     * The same tooltipKey is passed to the parent and kept here, because it also builds the
     * cooldown storage keys and the tooltip translation keys.
     */
    public WorldEchoWeaponItem(Kind kind, double attackDamage, double attackSpeed, String tooltipKey, Properties properties) {
        super(DeepAlloyTier.INSTANCE, attackDamage, attackSpeed, tooltipKey, properties);
        this.kind = kind;
        this.tooltipKey = tooltipKey;
    }

    @Override
    public boolean activateSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return this.activate(level, player, hand, false);
    }

    @Override
    public boolean hasSecondarySkill() {
        return true;
    }

    @Override
    public boolean activateSecondarySkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return this.activate(level, player, hand, true);
    }

    /**
     * Order matters: the cooldown is checked before energy is spent, so a blocked use costs
     * nothing, and the deadline is written only after spendEnergy succeeds, so a failed payment
     * starts no cooldown.
     */
    private boolean activate(ServerLevel level, ServerPlayer player, InteractionHand hand, boolean secondary) {
        int energyCost = this.energyCost(secondary);
        int cooldown = this.cooldownTicks(secondary);
        // One key per item key and skill, so the primary and secondary skills, and different
        // weapons, keep independent cooldowns.
        String key = "ue_" + this.tooltipKey + (secondary ? "_secondary_until" : "_primary_until");
        // Time is read from the overworld so deadlines stay comparable when the player changes
        // dimension.
        long now = player.server.overworld().getGameTime();
        long readyAt = WeaponSkillSupport.normalizeCooldownDeadline(player, key, now, cooldown);
        // For example, 21 ticks left gives (21 + 19) / 20 = 2 seconds, and exactly 20 ticks gives
        // 1.
        if (readyAt > now) {
            // Remaining ticks rounded up to whole seconds
            long seconds = Math.max(1L, (readyAt - now + 19L) / 20L);
            player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo_weapon.cooldown", seconds), true);
            return false;
        }
        if (!ArtifactManager.spendEnergy(player, energyCost)) {
            return false;
        }
        player.getPersistentData().putLong(key, WeaponSkillSupport.safeDeadline(now, cooldown));
        // Any kind other than the greatsword falls through to the spear skills.
        if (this.kind == Kind.WORLD_RIFT_GREATSWORD) {
            if (secondary) {
                this.worldCollapse(level, player);
            } else {
                this.worldRend(level, player);
            }
        } else if (secondary) {
            this.fivefoldJudgment(level, player);
        } else {
            this.starPierce(level, player);
        }
        player.swing(hand, true);
        return true;
    }

    private int energyCost(boolean secondary) {
        if (this.kind == Kind.WORLD_RIFT_GREATSWORD) {
            return secondary ? GREAT_SECONDARY_COST : GREAT_PRIMARY_COST;
        }
        return secondary ? SPEAR_SECONDARY_COST : SPEAR_PRIMARY_COST;
    }

    private int cooldownTicks(boolean secondary) {
        if (this.kind == Kind.WORLD_RIFT_GREATSWORD) {
            return secondary ? GREAT_SECONDARY_COOLDOWN : GREAT_PRIMARY_COOLDOWN;
        }
        return secondary ? SPEAR_SECONDARY_COOLDOWN : SPEAR_PRIMARY_COOLDOWN;
    }

    /**
     * Damages up to 8 living targets within 1.5 blocks of the look line for 20 each, over at most
     * 18 blocks, stopping short at the first block hit.
     */
    private void worldRend(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.WORLD_RIFT_GREATSWORD;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double reach = clippedReach(level, player, start, look, 18.0D);
        List<LivingEntity> targets = lineTargets(level, player, start, look, reach, 1.5D, 8);

        for (LivingEntity target : targets) {
            if (hurtWithSkill(player, target, 20.0F)) {
                WeaponFx.hitMark(level, target, theme);
                if (!isBoss(target)) {
                    // Passing player position minus target position follows the vanilla knockback
                    // convention and pushes the target away from the player; targets reported as
                    // bosses are not moved.
                    target.knockback(0.45D, player.getX() - target.getX(), player.getZ() - target.getZ());
                }
            }
        }

        WeaponFx.pierceBeam(level, player, theme, start, look, reach);
        Vec3 endPos = start.add(look.scale(reach));
        // Effects are placed at the clipped end point, so the boom appears at the wall when a
        // block stopped the beam.
        level.sendParticles(ParticleTypes.SONIC_BOOM, endPos.x, endPos.y, endPos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, BlockPos.containing(endPos), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.2F, 0.75F);
    }

    /**
     * The box query is followed by a squared-distance check against 81 (9 squared), turning the
     * cube into a 9-block sphere; the nearest 12 are kept.
     */
    private void worldCollapse(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.WORLD_RIFT_GREATSWORD;
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(9.0D),
                target -> isHostileTarget(player, target) && player.distanceToSqr(target) <= 81.0D).stream()
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .limit(12)
                .toList();

        for (LivingEntity target : targets) {
            if (!hurtWithSkill(player, target, 28.0F)) {
                continue;
            }
            WeaponFx.pullTether(level, player, target, theme);
            if (!isBoss(target)) {
                // Pull vector points from the target to a spot 0.8 above the player's feet; the
                // length guard skips targets already at that spot, where there is no direction to
                // normalize.
                Vec3 pull = player.position().add(0.0D, 0.8D, 0.0D).subtract(target.position());
                if (pull.lengthSqr() > 0.0001D) {
                    target.setDeltaMovement(target.getDeltaMovement().add(pull.normalize().scale(0.8D)));
                    // Setting hurtMarked makes the server send the changed velocity to clients.
                    target.hurtMarked = true;
                }
                // Amplifier 1 is Slowness II, lasting 60 ticks (3 seconds).
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, true, false, true));
            }
        }

        Vec3 center = player.position().add(0.0D, 1.0D, 0.0D);
        WeaponFx.groundRing(level, player, theme, 9.0D);
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 1.5F, 0.65F);
    }

    /**
     * Line strike over up to 24 blocks with a 1.0 radius and at most 6 targets, each taking 18
     * damage and 80 ticks of Glowing, followed by a forward dash.
     */
    private void starPierce(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.FIVEFOLD_STAR_SPEAR;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double reach = clippedReach(level, player, start, look, 24.0D);
        List<LivingEntity> targets = lineTargets(level, player, start, look, reach, 1.0D, 6);

        for (LivingEntity target : targets) {
            if (hurtWithSkill(player, target, 18.0F)) {
                WeaponFx.hitMark(level, target, theme);
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, true, false, true));
            }
        }

        WeaponFx.pierceBeam(level, player, theme, start, look, reach);
        // Horizontal speed is the look direction times 1.6, and vertical speed is clamped to at
        // least 0.12: looking level gives 0.12, and looking straight down gives -1.3 + 0.12 =
        // -1.18, raised to 0.12, so the dash never drives the player downward.
        Vec3 dash = new Vec3(look.x * 1.6D, Math.max(0.12D, look.y * 1.3D + 0.12D), look.z * 1.6D);
        WeaponFx.dashTrail(level, player.position().add(0.0D, 0.8D, 0.0D), dash, 2.4D, theme);
        // This replaces the player's current velocity instead of adding to it; the fall distance
        // reset keeps a fall already under way from adding damage when the dash ends.
        player.setDeltaMovement(dash);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.35F);
    }

    /**
     * Picks the nearest 5 hostile targets within a 20-block sphere (400 is 20 squared) that the
     * player can see, dealing 32 damage each.
     */
    private void fivefoldJudgment(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.FIVEFOLD_STAR_SPEAR;
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(20.0D),
                target -> isHostileTarget(player, target)
                        && player.distanceToSqr(target) <= 400.0D
                        && player.hasLineOfSight(target)).stream()
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .limit(5)
                .toList();

        for (LivingEntity target : targets) {
            if (!hurtWithSkill(player, target, 32.0F)) {
                continue;
            }
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, true, false, true));
            // Effects are centred at 55% of the target's height; the trail starts 4.5 blocks above
            // that point and runs 4.5 blocks straight down onto it.
            double y = target.getY() + target.getBbHeight() * 0.55D;
            WeaponFx.dashTrail(level, new Vec3(target.getX(), y + 4.5D, target.getZ()), new Vec3(0.0D, -1.0D, 0.0D), 4.5D, theme);
            WeaponFx.heavyHitMark(level, target, theme);
            level.sendParticles(ParticleTypes.FLASH, target.getX(), y, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.SONIC_BOOM, target.getX(), y, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.35F, 1.4F);
    }

    /**
     * Traces against block collision shapes, ignoring fluids. A miss returns max; otherwise it
     * returns the distance to the hit, so a wall 5 blocks ahead gives 5.
     */
    private static double clippedReach(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double max) {
        Vec3 end = start.add(look.scale(max));
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? max : start.distanceTo(hit.getLocation());
    }

    /**
     * Delegates with only player, reach, radius and limit; start and look are not forwarded.
     */
    private static List<LivingEntity> lineTargets(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double reach, double radius, int limit) {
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
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + this.tooltipKey + ".primary",
                Component.keybind("key.unknown_echoes.weapon_skill")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + this.tooltipKey + ".secondary",
                Component.keybind("key.unknown_echoes.weapon_secondary_skill")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + this.tooltipKey + ".detail")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Selects which pair of skills, costs and cooldowns an instance uses.
     */
    public enum Kind {
        WORLD_RIFT_GREATSWORD,
        FIVEFOLD_STAR_SPEAR
    }
}
