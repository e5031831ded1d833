/*
 * Casts an area skill within 16 blocks that shields nearby players and suppresses nearby enemy
 * mobs. It gathers allies (non-spectator players in range, the user always included, other players
 * only if the user cannot harm them) and living Enemy mobs in range that are not allied to the
 * user. It refuses to fire, spending nothing, when no ally or enemy would change. Otherwise it
 * spends energy, starts the cooldown, gives allies resistance and absorption, lightly weakens
 * bosses, slows, weakens and knocks back other enemies, and draws a ring of particles.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import java.util.List;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public final class HushedPilgrimageBellItem extends Item implements ItemActiveSkill {
    private static final int ENERGY_COST = 12;
    private static final int COOLDOWN_TICKS = 200;
    private static final double RADIUS = 16.0;
    /**
     * Stored squared so range checks can compare directly against distanceToSqr.
     */
    private static final double RADIUS_SQR = RADIUS * RADIUS;
    private static final int RING_STEPS = 32;

    public HushedPilgrimageBellItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean activateItemSkill(ServerLevel serverLevel, ServerPlayer serverPlayer, ItemStack stack, InteractionHand hand) {
        if (serverPlayer.getCooldowns().isOnCooldown(this)) {
            return false;
        }
        // getPlayers scans every player in the level, and the squared-distance test does the range
        // cut. The identity check admits the user before canHarmPlayer is consulted.
        List<ServerPlayer> allies = serverLevel.getPlayers(candidate ->
                !candidate.isSpectator()
                        && candidate.distanceToSqr(serverPlayer) <= RADIUS_SQR
                        && (candidate == serverPlayer || !serverPlayer.canHarmPlayer(candidate)));
        // The box inflated by RADIUS is a cube prefilter, and the distance test trims it to a
        // sphere. A mob 16 blocks out on every axis (about 27.7 blocks away) is dropped.
        List<LivingEntity> hostiles = serverLevel.getEntitiesOfClass(LivingEntity.class,
                serverPlayer.getBoundingBox().inflate(RADIUS), candidate ->
                        candidate instanceof Enemy
                                && candidate.isAlive()
                                && candidate.distanceToSqr(serverPlayer) <= RADIUS_SQR
                                && !candidate.isAlliedTo(serverPlayer));
        // Mirrors what the loops below apply: the skill fires only if some ally or enemy still
        // lacks the effect at this strength and length, or some non-boss enemy can be pushed.
        // Returning here costs neither energy nor cooldown.
        if (allies.stream().noneMatch(HushedPilgrimageBellItem::canBenefitFromSupport)
                && hostiles.stream().noneMatch(candidate -> canBenefitFromHostile(serverPlayer, candidate))) {
            return false;
        }
        // Energy is spent before the cooldown is set, so a failed spend leaves the item ready to
        // use.
        if (!ArtifactManager.spendEnergy(serverPlayer, ENERGY_COST)) {
            return false;
        }
        serverPlayer.getCooldowns().addCooldown(this, COOLDOWN_TICKS);

        for (ServerPlayer ally : allies) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, true, false, true));
            FoodEffectSupport.applyAbsorption(ally, 300, 1, 8.0F);
        }
        for (LivingEntity target : hostiles) {
            if (isBoss(target)) {
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, true, false, true));
                continue;
            }
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1, true, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1, true, false, true));
            Vec3 away = target.position().subtract(serverPlayer.position());
            // Requires more than 0.1 blocks of horizontal offset (0.01 squared), so a mob straight
            // above or below is not pushed. The push normalizes the full 3D offset, so a mob far
            // above the user gets a smaller sideways shove.
            if (away.horizontalDistanceSqr() > 0.01) {
                Vec3 push = away.normalize().scale(0.65);
                target.push(push.x, 0.18, push.z);
                // Makes the server send the changed velocity to clients.
                target.hurtMarked = true;
            }
        }
        // 32 points on a circle of half the radius, 8 blocks out, spaced every 11.25 degrees.
        for (int step = 0; step < RING_STEPS; step++) {
            double angle = Math.PI * 2.0 * step / RING_STEPS;
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL,
                    serverPlayer.getX() + Math.cos(angle) * RADIUS * 0.5,
                    serverPlayer.getY() + 0.35,
                    serverPlayer.getZ() + Math.sin(angle) * RADIUS * 0.5,
                    2, 0.06, 0.05, 0.06, 0.0);
        }
        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.7F, 0.55F);
        serverPlayer.swing(hand, true);
        return true;
    }

    private static boolean canBenefitFromSupport(ServerPlayer player) {
        return needsEffectRefresh(player.getEffect(MobEffects.DAMAGE_RESISTANCE), 200, 0)
                || FoodEffectSupport.needsAbsorptionRefresh(player, 300, 1, 8.0F);
    }

    /**
     * Mirrors the non-boss branch of the loop. Any non-boss with pushable offset counts as
     * benefiting, so such an enemy lets the skill fire even when it is already slowed and
     * weakened.
     */
    private static boolean canBenefitFromHostile(ServerPlayer player, LivingEntity target) {
        if (isBoss(target)) {
            return needsEffectRefresh(target.getEffect(MobEffects.WEAKNESS), 100, 0);
        }
        return needsEffectRefresh(target.getEffect(MobEffects.MOVEMENT_SLOWDOWN), 200, 1)
                || needsEffectRefresh(target.getEffect(MobEffects.WEAKNESS), 200, 1)
                || target.position().subtract(player.position()).horizontalDistanceSqr() > 0.01;
    }

    private static boolean needsEffectRefresh(MobEffectInstance current, int durationTicks, int amplifier) {
        return FoodEffectSupport.needsEffectRefresh(current, durationTicks, amplifier);
    }

    /**
     * Either the mod's own boss tag or the shared NeoForge boss tag marks a target as a boss.
     */
    private static boolean isBoss(LivingEntity target) {
        return target.getType().is(ModEntityTags.ECHO_BOSSES) || target.getType().is(Tags.EntityTypes.BOSSES);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.hushed_pilgrimage_bell.skill", Component.keybind("key.unknown_echoes.item_active_skill"))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.hushed_pilgrimage_bell.ally")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.hushed_pilgrimage_bell.detail")
                .withStyle(ChatFormatting.GRAY));
    }
}
