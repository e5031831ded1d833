/*
 * Applies short effects and ambient particles and sounds around a center block for three world
 * event types, once per call. present picks a per-type routine, and supports reports the same
 * three types so a caller can check first. Each routine goes through addEffectIfMissing, which
 * replaces an effect only when it is absent or about to run out, so repeated calls keep effects
 * topped up without stacking or overriding stronger ones. Particle positions and sound chances use
 * the level's RandomSource, and the strata ring also turns with game time.
 */
package cn.calnelor.unknown_echoes.worldevent;

import cn.calnelor.unknown_echoes.item.NightVisionSupport;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

/**
 * Presentation helpers for lightweight Realm World Events. These hooks only add bounded ambience
 * (particles, sounds) and short effects around an event center.
 */
public final class RealmAmbientEventManager {
    /**
     * 600 ticks is thirty seconds at twenty ticks per second.
     */
    private static final int NIGHT_VISION_DURATION_TICKS = 600;
    public static final int EVENT_RADIUS = 32;

    private RealmAmbientEventManager() {
    }

    /**
     * Keep this list in step with the switch in present, because any other type reaches its empty
     * default and shows nothing.
     */
    public static boolean supports(WorldEventType type) {
        return switch (type) {
            case METEOR_AFTERGLOW, ECHO_STORM, STRATA_AFTERSHOCK -> true;
            default -> false;
        };
    }

    public static void present(ServerLevel level,
                               WorldEventType type,
                               BlockPos center,
                               List<ServerPlayer> nearbyPlayers) {
        switch (type) {
            case METEOR_AFTERGLOW -> presentMeteorAfterglow(level, center, nearbyPlayers);
            case ECHO_STORM -> presentEchoStorm(level, center);
            case STRATA_AFTERSHOCK -> presentStrataAftershock(level, center, nearbyPlayers);
            default -> {
            }
        }
    }

    private static void presentMeteorAfterglow(ServerLevel level,
                                               BlockPos center,
                                               List<ServerPlayer> nearbyPlayers) {
        // The caller chooses nearbyPlayers, and no distance check is made on them here.
        for (ServerPlayer player : nearbyPlayers) {
            refreshNightVision(level, player);
            addEffectIfMissing(player, MobEffects.LUCK, 60);
        }

        RandomSource random = level.random;
        // Six streaks of four particles each: an electric spark head, then three end rods stepping
        // by -0.65, +0.45 and +0.25 per step. Streak starts spread around the center with a
        // Gaussian of standard deviation 8 blocks, and 5 to 11 blocks above it.
        for (int streak = 0; streak < 6; streak++) {
            double x = center.getX() + random.nextGaussian() * 8.0D;
            double y = center.getY() + 5.0D + random.nextDouble() * 6.0D;
            double z = center.getZ() + random.nextGaussian() * 8.0D;
            for (int step = 0; step < 4; step++) {
                level.sendParticles(
                        step == 0 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                        x - step * 0.65D,
                        y + step * 0.45D,
                        z + step * 0.25D,
                        1,
                        0.02D,
                        0.02D,
                        0.02D,
                        0.0D
                );
            }
        }
        // The sound has a one in sixteen chance per call.
        if (random.nextInt(16) == 0) {
            level.playSound(null, center, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT, 0.45F, 1.65F);
        }
    }

    private static void presentEchoStorm(ServerLevel level, BlockPos center) {
        // The box is square, so the filter also calls withinEventRadius to trim its corners to a
        // circle, while the box alone limits the vertical reach to 8 blocks.
        AABB area = new AABB(center).inflate(EVENT_RADIUS, 8.0D, EVENT_RADIUS);
        // Only live Enemy mobs are kept, and mobs with either boss tag are left out.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity instanceof Enemy
                        && entity.isAlive()
                        && !entity.getType().is(ModEntityTags.ECHO_BOSSES)
                        && !entity.getType().is(Tags.EntityTypes.BOSSES)
                        && withinEventRadius(entity, center)
        )) {
            // Example: a mob with speed and 25 ticks left keeps it, because 25 is above the
            // threshold of 20. At 20 ticks left the effect is replaced with a fresh 40.
            addEffectIfMissing(target, MobEffects.MOVEMENT_SPEED, 40);
            addEffectIfMissing(target, MobEffects.DAMAGE_BOOST, 40);
            addEffectIfMissing(target, MobEffects.GLOWING, 30);
        }

        RandomSource random = level.random;
        level.sendParticles(ParticleTypes.CLOUD,
                center.getX(),
                center.getY() + 3.5D,
                center.getZ(),
                18,
                12.0D,
                2.5D,
                12.0D,
                0.04D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                center.getX(),
                center.getY() + 1.5D,
                center.getZ(),
                10,
                10.0D,
                2.0D,
                10.0D,
                0.08D);
        // The thunder has a one in eight chance per call.
        if (random.nextInt(8) == 0) {
            level.playSound(null, center, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 0.22F, 1.15F);
        }
    }

    private static void presentStrataAftershock(ServerLevel level,
                                                BlockPos center,
                                                List<ServerPlayer> nearbyPlayers) {
        for (ServerPlayer player : nearbyPlayers) {
            addEffectIfMissing(player, MobEffects.DIG_SPEED, 60);
            addEffectIfMissing(player, MobEffects.FIRE_RESISTANCE, 60);
        }

        RandomSource random = level.random;
        level.sendParticles(ParticleTypes.ASH,
                center.getX(),
                center.getY() + 4.0D,
                center.getZ(),
                20,
                12.0D,
                3.0D,
                12.0D,
                0.015D);
        // The offset grows 0.025 radians per tick, so the ring makes a full turn in about 251
        // ticks.
        double offset = level.getGameTime() * 0.025D;
        for (int point = 0; point < 16; point++) {
            // The sixteen points are spaced π/8 (22.5 degrees) apart.
            double angle = point * Math.PI / 8.0D + offset;
            // The radius cycles through 5, 7.5, 10 and 12.5 blocks. The innermost point of each
            // group of four uses POOF.
            double radius = 5.0D + Math.floorMod(point, 4) * 2.5D;
            level.sendParticles(point % 4 == 0 ? ParticleTypes.POOF : ParticleTypes.SCULK_SOUL,
                    center.getX() + Math.cos(angle) * radius,
                    center.getY() + 0.25D,
                    center.getZ() + Math.sin(angle) * radius,
                    1,
                    0.04D,
                    0.05D,
                    0.04D,
                    0.0D);
        }
        if (random.nextInt(10) == 0) {
            level.playSound(null, center, SoundEvents.SCULK_CLICKING, SoundSource.AMBIENT, 0.5F, 0.55F);
        }
    }

    private static void addEffectIfMissing(LivingEntity entity, Holder<MobEffect> effect, int duration) {
        MobEffectInstance current = entity.getEffect(effect);
        // The effect is skipped if it is stronger (amplifier above 0), has a negative duration, or
        // still has more than half the requested ticks left, with a floor of 1. For example, a
        // request of 60 gives a threshold of 30: 31 ticks left skips, and 30 refreshes.
        if (current != null && (current.getAmplifier() > 0 || current.getDuration() < 0 || current.getDuration() > Math.max(1, duration / 2))) {
            return;
        }
        // The new instance is ambient, with particles hidden and the icon shown.
        entity.addEffect(new MobEffectInstance(effect, duration, 0, true, false, true));
    }

    private static void refreshNightVision(ServerLevel level, ServerPlayer player) {
        // The current time passed here is the overworld's game time, not the event level's.
        NightVisionSupport.sustain(player,
                NightVisionSupport.Source.AREA_EVENT,
                NIGHT_VISION_DURATION_TICKS,
                1,
                true,
                level.getServer().overworld().getGameTime());
    }

    private static boolean withinEventRadius(LivingEntity entity, BlockPos center) {
        // Distance is measured from the block's center and ignores Y.
        double dx = entity.getX() - (center.getX() + 0.5D);
        double dz = entity.getZ() - (center.getZ() + 0.5D);
        // Squared distances are compared, so no square root is needed. Example: 20 blocks east and
        // 25 south gives 400 + 625 = 1025, which is above 1024, so the mob is outside.
        return dx * dx + dz * dz <= EVENT_RADIUS * (double) EVENT_RADIUS;
    }
}
