/*
 * Implements four themed melee weapons in one item class, with a Kind value choosing each
 * behaviour. Primary and secondary skill requests both go through activate, which asks
 * WeaponSkillSupport.begin to accept the cast under a per-weapon, per-slot deadline key, cooldown
 * and energy cost. Only then does it run one cast method and call finish. On-hit passives arrive
 * through applyPostDamageEffect, and each keeps its own 60-tick deadline as a long in the player's
 * persistent data. findSafeBackstep is shared by the Rift Dagger's secondary skill, its on-hit
 * passive and wouldExposeTarget.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.item.tool.DeepAlloyTier;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DeepMeleeWeaponItem extends EchoMeleeWeaponItem implements WeaponSkill {
    /**
     * Blocks in this tag are mined at a fixed speed of 14 by the Gravity Hammer only; see
     * getDestroySpeed.
     */
    private static final TagKey<Block> GRAVITY_HAMMER_MINEABLE = TagKey.create(Registries.BLOCK, UnknownEchoes.id("gravity_hammer_mineable"));
    /**
     * Persistent-data keys for the on-hit passive deadlines, one per Kind, each holding the game
     * tick at which that passive may fire again.
     */
    private static final String GRAVITY_EFFECT_COOLDOWN = "ue_gravity_hammer_effect_until";
    private static final String RIFT_EFFECT_COOLDOWN = "ue_rift_dagger_effect_until";
    private static final String ANCHOR_EFFECT_COOLDOWN = "ue_anchor_blade_effect_until";
    private static final String GLAIVE_EFFECT_COOLDOWN = "ue_folded_glaive_effect_until";
    /**
     * Passive cooldowns in game ticks; 60 ticks is three seconds at the normal 20 ticks per
     * second.
     */
    private static final int GRAVITY_COOLDOWN_TICKS = 60;
    private static final int RIFT_COOLDOWN_TICKS = 60;
    private static final int ANCHOR_COOLDOWN_TICKS = 60;
    private static final int GLAIVE_COOLDOWN_TICKS = 60;

    /**
     * Energy costs handed to WeaponSkillSupport.begin through energyCost; every secondary costs
     * roughly twice its primary.
     */
    private static final int GRAVITY_HAMMER_PRIMARY_COST = 14;
    private static final int GRAVITY_HAMMER_SECONDARY_COST = 28;
    private static final int RIFT_DAGGER_PRIMARY_COST = 10;
    private static final int RIFT_DAGGER_SECONDARY_COST = 22;
    private static final int ANCHOR_BLADE_PRIMARY_COST = 12;
    private static final int ANCHOR_BLADE_SECONDARY_COST = 24;
    private static final int FOLDED_GLAIVE_PRIMARY_COST = 12;
    private static final int FOLDED_GLAIVE_SECONDARY_COST = 28;

    /**
     * Skill cooldowns in ticks handed to begin through cooldownTicks; for example, the Gravity
     * Hammer primary waits 160 ticks, eight seconds.
     */
    private static final int GRAVITY_HAMMER_PRIMARY_COOLDOWN = 160;
    private static final int GRAVITY_HAMMER_SECONDARY_COOLDOWN = 300;
    private static final int RIFT_DAGGER_PRIMARY_COOLDOWN = 100;
    private static final int RIFT_DAGGER_SECONDARY_COOLDOWN = 240;
    private static final int ANCHOR_BLADE_PRIMARY_COOLDOWN = 140;
    private static final int ANCHOR_BLADE_SECONDARY_COOLDOWN = 280;
    private static final int FOLDED_GLAIVE_PRIMARY_COOLDOWN = 120;
    private static final int FOLDED_GLAIVE_SECONDARY_COOLDOWN = 260;

    /**
     * Vertical offsets tried at each backstep distance, in this order: the player's own level
     * first, then one block up, then one block down.
     */
    private static final int[] BACKSTEP_Y_OFFSETS = {0, 1, -1};

    /**
     * Fixed at construction; every switch in this class dispatches on it.
     */
    private final Kind kind;

    public DeepMeleeWeaponItem(Kind kind, double attackDamage, double attackSpeed, String tooltipKey, Properties properties) {
        super(DeepAlloyTier.INSTANCE, attackDamage, attackSpeed, tooltipKey, properties);
        this.kind = kind;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Each Kind accepts its own themed material, and anything the inherited tier check allows
        // is accepted as well.
        boolean matchesThemedMaterial = switch (kind) {
            case GRAVITY_HAMMER -> repairCandidate.is(ModItems.GRAVITY_CORE_FRAGMENT.get());
            case RIFT_DAGGER -> repairCandidate.is(ModItems.VOID_RIFT_SHARD.get());
            case ANCHOR_BLADE -> repairCandidate.is(ModItems.SPACE_ANCHOR_ROD.get());
            case FOLDED_GLAIVE -> repairCandidate.is(ModItems.FOLDED_CARAPACE.get());
        };
        return matchesThemedMaterial || super.isValidRepairItem(stack, repairCandidate);
    }

    @Override
    public boolean hasSecondarySkill() {
        // Always true, so every Kind offers a second skill routed to activate with secondary set.
        return true;
    }

    @Override
    public boolean activateSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return activate(level, player, stack, hand, false);
    }

    @Override
    public boolean activateSecondarySkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return activate(level, player, stack, hand, true);
    }

    private boolean activate(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand, boolean secondary) {
        // The backstep is searched before begin so that the condition supplier and castRiftVeil
        // both see the same spot, and other Kinds or primaries never pay for the search.
        Vec3 riftDestination = secondary && kind == Kind.RIFT_DAGGER ? findSafeBackstep(level, player, 6.0D) : null;
        // The deadline key joins tooltipKey and the slot, so each weapon type keeps separate
        // primary and secondary cooldowns; a tooltipKey of "x" gives
        // "ue_weapon_skill_x_secondary_until". The supplier passed to begin yields false only for
        // a Rift Dagger secondary with no destination and neither refresh check true, or an Anchor
        // Blade secondary with neither refresh check true. Every other case yields true.
        if (!WeaponSkillSupport.begin(player, "ue_weapon_skill_" + tooltipKey + (secondary ? "_secondary_until" : "_primary_until"), cooldownTicks(secondary), energyCost(secondary), () -> switch (kind) {
            case RIFT_DAGGER -> !secondary
                    || riftDestination != null
                    || WeaponSkillSupport.needsEffectRefresh(player, MobEffects.INVISIBILITY, 60, 0)
                    || WeaponSkillSupport.needsEffectRefresh(player, MobEffects.MOVEMENT_SPEED, 120, 1);
            case ANCHOR_BLADE -> !secondary
                    || WeaponSkillSupport.needsEffectRefresh(player, MobEffects.DAMAGE_RESISTANCE, 160, 1)
                    || WeaponSkillSupport.needsAbsorptionRefresh(player, 160, 2, 12.0F);
        default -> true;
        })) {
            // When begin refuses, no cast method and no finish run, and the caller sees false.
            return false;
        }

        // Both switches below are statements rather than expressions, so a new Kind without a case
        // would compile and silently cast nothing.
        if (secondary) {
            switch (kind) {
                case GRAVITY_HAMMER -> castGravityWell(level, player);
                case RIFT_DAGGER -> castRiftVeil(level, player, riftDestination);
                case ANCHOR_BLADE -> castAnchorBulwark(level, player);
                case FOLDED_GLAIVE -> castFoldedCollapse(level, player);
            }
        } else {
            switch (kind) {
                case GRAVITY_HAMMER -> castGravitySlam(level, player);
                case RIFT_DAGGER -> castRiftRush(level, player);
                case ANCHOR_BLADE -> castAnchorChains(level, player);
                case FOLDED_GLAIVE -> castUnfoldedArc(level, player);
            }
        }
        // Runs only after a cast has actually been carried out.
        WeaponSkillSupport.finish(player, stack, hand, secondary ? 3 : 2);
        return true;
    }

    private int energyCost(boolean secondary) {
        // Switch expressions over Kind, here and in cooldownTicks, are exhaustive, so adding a
        // Kind without a case here fails to compile.
        return switch (kind) {
            case GRAVITY_HAMMER -> secondary ? GRAVITY_HAMMER_SECONDARY_COST : GRAVITY_HAMMER_PRIMARY_COST;
            case RIFT_DAGGER -> secondary ? RIFT_DAGGER_SECONDARY_COST : RIFT_DAGGER_PRIMARY_COST;
            case ANCHOR_BLADE -> secondary ? ANCHOR_BLADE_SECONDARY_COST : ANCHOR_BLADE_PRIMARY_COST;
            case FOLDED_GLAIVE -> secondary ? FOLDED_GLAIVE_SECONDARY_COST : FOLDED_GLAIVE_PRIMARY_COST;
        };
    }

    private int cooldownTicks(boolean secondary) {
        return switch (kind) {
            case GRAVITY_HAMMER -> secondary ? GRAVITY_HAMMER_SECONDARY_COOLDOWN : GRAVITY_HAMMER_PRIMARY_COOLDOWN;
            case RIFT_DAGGER -> secondary ? RIFT_DAGGER_SECONDARY_COOLDOWN : RIFT_DAGGER_PRIMARY_COOLDOWN;
            case ANCHOR_BLADE -> secondary ? ANCHOR_BLADE_SECONDARY_COOLDOWN : ANCHOR_BLADE_PRIMARY_COOLDOWN;
            case FOLDED_GLAIVE -> secondary ? FOLDED_GLAIVE_SECONDARY_COOLDOWN : FOLDED_GLAIVE_PRIMARY_COOLDOWN;
        };
    }

    private void castGravitySlam(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.GRAVITY_HAMMER;
        // Effects and marks are applied only when hurt reports that the damage landed. Bosses take
        // the 22 damage but get no slowness.
        for (LivingEntity target : WeaponSkillSupport.radiusTargets(level, player, 6.0D, 8)) {
            if (WeaponSkillSupport.hurt(player, target, 22.0F)) {
                WeaponFx.heavyHitMark(level, target, theme);
                if (!isBoss(target)) {
                    // Slowness amplifier 2 is level III, for 100 ticks. The flags make it ambient,
                    // hide its particles and still show the icon; the same pattern recurs below.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2, true, false, true));
                }
            }
        }
        WeaponFx.groundRing(level, player, theme, 6.0D);
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.2D, player.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.2F, 0.45F);
    }

    private void castGravityWell(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.GRAVITY_HAMMER;
        // The pull skill reaches farther than the slam (9 against 6) but deals less damage, 14.
        // Non-boss targets are lifted for 30 ticks of levitation and slowed for 120.
        for (LivingEntity target : WeaponSkillSupport.radiusTargets(level, player, 9.0D, 10)) {
            if (WeaponSkillSupport.hurt(player, target, 14.0F)) {
                if (!isBoss(target)) {
                    WeaponFx.pullTether(level, player, target, theme);
                    target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0, true, false, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2, true, false, true));
                }
            }
        }
        WeaponFx.groundRing(level, player, theme, 9.0D);
    }

    private void castRiftRush(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.RIFT_DAGGER;
        // Direction and eye position are captured before the targets are hit, so the beam effect
        // and the dash both follow the aim at cast time.
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 origin = player.getEyePosition();
        // Hits targets along a 14-block line from the player; non-boss hits glow for 80 ticks.
        for (LivingEntity target : WeaponSkillSupport.lineTargets(level, player, 14.0D, 1.0D, 6)) {
            if (WeaponSkillSupport.hurt(player, target, 18.0F)) {
                WeaponFx.hitMark(level, target, theme);
                if (!isBoss(target)) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, true, false, true));
                }
            }
        }
        WeaponFx.pierceBeam(level, player, theme, origin, direction, 14.0D);
        // Launches the player along the look direction at 1.5 horizontal scale. Vertical speed is
        // at least 0.08: looking straight down gives -1 × 0.8 + 0.08 = -0.72, which is raised to
        // 0.08, so the dash never drives the player into the ground.
        player.setDeltaMovement(direction.x * 1.5D, Math.max(0.08D, direction.y * 0.8D + 0.08D), direction.z * 1.5D);
        // Flags the velocity change so the server sends it to the client; fall distance is cleared
        // so the dash cannot end in fall damage.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    private void castRiftVeil(ServerLevel level, ServerPlayer player, Vec3 destination) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.RIFT_DAGGER;
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        // With no safe spot found, the skill still grants the buffs without moving the player.
        if (destination != null) {
            // The trail runs from mid-body at the start to mid-body at the destination, using the
            // player's bounding-box height for both ends.
            Vec3 span = destination.add(0.0D, player.getBbHeight() * 0.5D, 0.0D).subtract(origin);
            WeaponFx.dashTrail(level, origin, span, span.length(), theme);
            player.teleportTo(level, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
            // Velocity and fall distance are cleared after the teleport so earlier momentum or a
            // fall does not carry over to the new spot.
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
        }
        // These durations and amplifiers must stay in step with the needsEffectRefresh checks in
        // activate (60/0 and 120/1), or that gate will misjudge whether the cast is worthwhile.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120, 1, true, false, true));
        WeaponFx.wardSpiral(level, player, theme, 0.7D, 2);
    }

    private void castAnchorChains(ServerLevel level, ServerPlayer player) {
        // Cone of 7 blocks with a 0.1 threshold; the same threshold is turned into the drawn arc's
        // half-angle below, so changing one without the other makes the visuals disagree with the
        // hit area.
        for (LivingEntity target : WeaponSkillSupport.coneTargets(level, player, 7.0D, 0.1D, 6)) {
            if (WeaponSkillSupport.hurt(player, target, 20.0F)) {
                if (!isBoss(target)) {
                    WeaponFx.hitMark(level, target, WeaponFxTheme.ANCHOR_BLADE);
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 1, true, false, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2, true, false, true));
                }
            }
        }
        WeaponFx.slashArc(level, player, WeaponFxTheme.ANCHOR_BLADE, 7.0D, WeaponFx.halfAngleOf(0.1D));
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    private void castAnchorBulwark(ServerLevel level, ServerPlayer player) {
        // Values here mirror the refresh checks in activate: resistance 160 ticks amplifier 1, and
        // absorption 160/2/12.0.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1, true, false, true));
        WeaponSkillSupport.applyAbsorption(player, 160, 2, 12.0F);
        WeaponFx.wardSpiral(level, player, WeaponFxTheme.ANCHOR_BLADE, 1.25D, 3);
    }

    private void castUnfoldedArc(ServerLevel level, ServerPlayer player) {
        // The negative threshold, -0.05, gives the glaive the widest cone here. Non-boss hits are
        // slowed and knocked back.
        for (LivingEntity target : WeaponSkillSupport.coneTargets(level, player, 9.0D, -0.05D, 8)) {
            if (WeaponSkillSupport.hurt(player, target, 18.0F)) {
                if (!isBoss(target)) {
                    WeaponFx.hitMark(level, target, WeaponFxTheme.FOLDED_GLAIVE);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, true, false, true));
                    // Passing the player-minus-target vector to knockback pushes the target away
                    // from the player, as vanilla attack knockback does.
                    target.knockback(0.8D, player.getX() - target.getX(), player.getZ() - target.getZ());
                }
            }
        }
        WeaponFx.slashArc(level, player, WeaponFxTheme.FOLDED_GLAIVE, 9.0D, WeaponFx.halfAngleOf(-0.05D));
    }

    private void castFoldedCollapse(ServerLevel level, ServerPlayer player) {
        WeaponFxTheme.Theme theme = WeaponFxTheme.FOLDED_GLAIVE;
        // Pulls non-boss targets toward a point 0.7 blocks above the player's feet.
        for (LivingEntity target : WeaponSkillSupport.radiusTargets(level, player, 8.0D, 10)) {
            if (WeaponSkillSupport.hurt(player, target, 24.0F)) {
                if (!isBoss(target)) {
                    WeaponFx.pullTether(level, player, target, theme);
                    Vec3 pull = player.position().add(0.0D, 0.7D, 0.0D).subtract(target.position());
                    // Skips targets already at the pull point, where normalizing a near-zero
                    // vector would be meaningless; 1.0E-4 squared is 0.01 blocks.
                    if (pull.lengthSqr() > 1.0E-4D) {
                        // Adds 0.75 blocks per tick toward the player to the target's existing
                        // velocity instead of replacing it.
                        target.setDeltaMovement(target.getDeltaMovement().add(pull.normalize().scale(0.75D)));
                        target.hurtMarked = true;
                    }
                }
            }
        }
        WeaponFx.groundRing(level, player, theme, 8.0D);
    }

    @Override
    public float getDamageEventBonus(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // These weapons add no bonus damage through the damage event; their on-hit work happens in
        // applyPostDamageEffect.
        return 0.0F;
    }

    @Override
    public boolean wouldExposeTarget(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Stricter than applyRiftDagger: besides being a non-boss Enemy, the target must also
        // carry the DEEP_ECHOES_HOSTILES tag.
        if (kind != Kind.RIFT_DAGGER || !(target instanceof Enemy) || isBoss(target) || !target.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES)) {
            return false;
        }

        // Deadlines are measured against the overworld's game time, so one clock is used whatever
        // dimension the player is in.
        long now = player.server.overworld().getGameTime();
        // True only when the Rift passive is off cooldown and a 4-block backstep exists. This
        // mirrors the two checks applyRiftDagger makes before it acts.
        return WeaponSkillSupport.normalizeCooldownDeadline(player, RIFT_EFFECT_COOLDOWN, now, RIFT_COOLDOWN_TICKS) <= now
                && findSafeBackstep(level, player, 4.0D) != null;
    }

    @Override
    public void applyPostDamageEffect(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Statement switch, so an unhandled Kind would simply apply no passive.
        switch (kind) {
            case GRAVITY_HAMMER -> applyGravityHammer(level, player, target);
            case RIFT_DAGGER -> applyRiftDagger(level, player, target);
            case ANCHOR_BLADE -> applyAnchorBlade(level, player, target);
            case FOLDED_GLAIVE -> applyFoldedGlaive(level, player, target);
        }
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Other Kinds, and blocks outside the tag, use the tier's normal mining speed.
        if (kind == Kind.GRAVITY_HAMMER && state.is(GRAVITY_HAMMER_MINEABLE)) {
            return 14.0F;
        }
        return super.getDestroySpeed(stack, state);
    }

    private void applyGravityHammer(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Every passive ignores non-Enemy targets and bosses before touching its cooldown, so
        // hitting them never consumes the cooldown.
        if (!(target instanceof Enemy) || isBoss(target)) {
            return;
        }

        long now = player.server.overworld().getGameTime();
        // A stored deadline still ahead of the current tick means the passive is cooling down.
        if (WeaponSkillSupport.normalizeCooldownDeadline(player, GRAVITY_EFFECT_COOLDOWN, now, GRAVITY_COOLDOWN_TICKS) > now) {
            return;
        }
        // The deadline is written before the effects are applied, so one trigger per 60 ticks
        // holds even if more hits land in the same tick.
        player.getPersistentData().putLong(GRAVITY_EFFECT_COOLDOWN, WeaponSkillSupport.safeDeadline(now, GRAVITY_COOLDOWN_TICKS));

        boolean deepTarget = target.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES);
        // Tagged deep hostiles get slowness III for 70 ticks; other enemies get slowness II for
        // 60.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, deepTarget ? 70 : 60, deepTarget ? 2 : 1, true, false, true));
        WeaponFx.heavyHitMark(level, target, WeaponFxTheme.GRAVITY_HAMMER);
        level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.2D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.75F, 0.55F);
    }

    private void applyRiftDagger(ServerLevel level, ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Enemy) || isBoss(target)) {
            return;
        }

        long now = player.server.overworld().getGameTime();
        if (WeaponSkillSupport.normalizeCooldownDeadline(player, RIFT_EFFECT_COOLDOWN, now, RIFT_COOLDOWN_TICKS) > now) {
            return;
        }

        // The cooldown is stamped only after a destination is found, so a hit with nowhere to step
        // back leaves the passive ready for the next hit.
        Vec3 destination = findSafeBackstep(level, player, 4.0D);
        if (destination == null) {
            return;
        }
        player.getPersistentData().putLong(RIFT_EFFECT_COOLDOWN, WeaponSkillSupport.safeDeadline(now, RIFT_COOLDOWN_TICKS));

        WeaponFx.hitMark(level, target, WeaponFxTheme.RIFT_DAGGER);
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        Vec3 span = destination.add(0.0D, player.getBbHeight() * 0.5D, 0.0D).subtract(origin);
        WeaponFx.dashTrail(level, origin, span, span.length(), WeaponFxTheme.RIFT_DAGGER);
        player.teleportTo(level, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        // A short speed II burst of 30 ticks after the backstep. Only tagged deep hostiles are
        // made to glow.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, 1, true, false, true));
        if (target.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, true, false, true));
        }
        WeaponFx.wardSpiral(level, player, WeaponFxTheme.RIFT_DAGGER, 0.6D, 2);
        // The sound plays at the destination block, not where the player started.
        level.playSound(null, BlockPos.containing(destination), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.65F, 1.45F);
    }

    private void applyAnchorBlade(ServerLevel level, ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Enemy) || isBoss(target)) {
            return;
        }

        long now = player.server.overworld().getGameTime();
        if (WeaponSkillSupport.normalizeCooldownDeadline(player, ANCHOR_EFFECT_COOLDOWN, now, ANCHOR_COOLDOWN_TICKS) > now) {
            return;
        }
        player.getPersistentData().putLong(ANCHOR_EFFECT_COOLDOWN, WeaponSkillSupport.safeDeadline(now, ANCHOR_COOLDOWN_TICKS));

        // Tagged deep hostiles get 20 more ticks of weakness (120) and 10 more of slowness (60)
        // than other enemies.
        boolean deepTarget = target.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, deepTarget ? 120 : 100, 1, true, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, deepTarget ? 60 : 50, 1, true, false, true));
        WeaponFx.hitMark(level, target, WeaponFxTheme.ANCHOR_BLADE);
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.75F, 0.75F);
    }

    private void applyFoldedGlaive(ServerLevel level, ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Enemy) || isBoss(target)) {
            return;
        }

        long now = player.server.overworld().getGameTime();
        if (WeaponSkillSupport.normalizeCooldownDeadline(player, GLAIVE_EFFECT_COOLDOWN, now, GLAIVE_COOLDOWN_TICKS) > now) {
            return;
        }
        player.getPersistentData().putLong(GLAIVE_EFFECT_COOLDOWN, WeaponSkillSupport.safeDeadline(now, GLAIVE_COOLDOWN_TICKS));

        // The box reaches 4.5 blocks sideways and 2 up and down around the hit target. The
        // predicate then cuts it to a sphere: 20.25 is 4.5 squared. The struck target itself
        // passes at distance 0 when it qualifies.
        AABB sweep = target.getBoundingBox().inflate(4.5D, 2.0D, 4.5D);
        int affected = 0;
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, sweep, candidate -> candidate instanceof Enemy && candidate.isAlive() && candidate.distanceToSqr(target) <= 20.25D && !candidate.isAlliedTo(player) && !isBoss(candidate))) {
            boolean deepTarget = nearby.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES);
            nearby.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, deepTarget ? 70 : 60, deepTarget ? 1 : 0, true, false, true));
            nearby.knockback(0.8D, player.getX() - nearby.getX(), player.getZ() - nearby.getZ());
            WeaponFx.hitMark(level, nearby, WeaponFxTheme.FOLDED_GLAIVE);
            affected++;
            // At most six entities are affected; which six depends on the order getEntitiesOfClass
            // returns them in.
            if (affected >= 6) {
                break;
            }
        }
        // The particle count follows the number affected but never drops below 1, so the sweep
        // still shows when nothing nearby qualified.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + target.getBbHeight() * 0.45D, target.getZ(), Math.max(1, affected), 1.2D, 0.25D, 1.2D, 0.0D);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.85F, 0.8F);
    }

    // Searches behind the player, from farthest to nearest, for a supported, collision-free spot in line of sight.
    private static Vec3 findSafeBackstep(ServerLevel level, ServerPlayer player, double range) {
        // Reversing x and z and zeroing y gives the horizontal direction behind the player.
        // Looking straight up or down leaves almost nothing, and no backstep is tried.
        Vec3 horizontal = player.getLookAngle().multiply(-1.0D, 0.0D, -1.0D);
        if (horizontal.lengthSqr() < 1.0E-4D) {
            return null;
        }
        horizontal = horizontal.normalize();

        Vec3 eye = player.getEyePosition();
        AABB original = player.getBoundingBox();
        // Steps inward by 0.25 from range to 0.75. A range of 6 gives 22 distances, 66 candidates
        // with the three offsets; a range of 4 gives 14 distances, 42 candidates. The first valid
        // spot is returned, so the farthest one wins.
        for (double distance = range; distance >= 0.75D; distance -= 0.25D) {
            double x = player.getX() + horizontal.x * distance;
            double z = player.getZ() + horizontal.z * distance;
            for (int dy : BACKSTEP_Y_OFFSETS) {
                BlockPos feet = BlockPos.containing(x, player.getY() + dy, z);
                // Candidates are snapped to the centre of the block column, with the feet on that
                // block's floor.
                Vec3 candidate = new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
                AABB moved = original.move(candidate.subtract(player.position()));
                // The player's box moved to the candidate must be inside the world border, in a
                // loaded chunk and free of collisions, and the block below must support its centre
                // from above.
                if (!level.getWorldBorder().isWithinBounds(moved) || !level.hasChunkAt(feet) || !level.noCollision(player, moved) || !Block.canSupportCenter(level, feet.below(), Direction.UP)) {
                    continue;
                }
                // A line from the current eyes to the candidate's eye height must cross no
                // collidable block, with fluids ignored, so the player cannot be moved through a
                // wall.
                BlockHitResult ray = level.clip(new ClipContext(eye, candidate.add(0.0D, player.getEyeHeight(), 0.0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (ray.getType() == HitResult.Type.MISS) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The two skill lines embed the player's current key bindings as keybind components, so
        // the tooltip shows whatever keys are bound.
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + tooltipKey + ".primary", Component.keybind("key.unknown_echoes.weapon_skill")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + tooltipKey + ".secondary", Component.keybind("key.unknown_echoes.weapon_secondary_skill")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + tooltipKey + ".detail").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.weapon." + tooltipKey + ".passive").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Chooses every Kind-specific behaviour in this class: repair material, costs, cooldowns,
     * skills, passives and mining speed.
     */
    public enum Kind {
        GRAVITY_HAMMER,
        RIFT_DAGGER,
        ANCHOR_BLADE,
        FOLDED_GLAIVE
    }

}
