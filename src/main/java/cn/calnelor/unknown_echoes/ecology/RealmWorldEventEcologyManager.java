/*
 * Makes resident mobs react to a supported world event when the level's dimension mode matches the
 * event's mode. respond collects eligible mobs within 24 blocks of the event centre and sorts them
 * nearest first. It then tries the nearest inactive chime of that mode; if there is no chime, or
 * the chime yields no responders, it sends up to six residents to evenly spaced points on a ring
 * around the event. The result is the number of responders, and 0 for an unmapped event type or a
 * mismatched dimension. Mobs already on a living trail are skipped.
 */
package cn.calnelor.unknown_echoes.ecology;

import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.worldevent.WorldEventType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class RealmWorldEventEcologyManager {
    /**
     * Horizontal radius in blocks. The query box also extends 8 blocks vertically, and a circular
     * filter trims the box's corners.
     */
    public static final double RESPONSE_RADIUS = 24.0;
    /**
     * Horizontal reach of the chime scan, applied as a circle; CHIME_VERTICAL_RADIUS bounds it
     * above and below.
     */
    public static final int CHIME_SEARCH_RADIUS = 16;
    public static final int CHIME_VERTICAL_RADIUS = 6;
    /**
     * Caps the number of ring responders and sets their spacing: six slots are 60 degrees apart.
     */
    public static final int MAX_RESPONDERS = 6;

    private RealmWorldEventEcologyManager() {
    }

    public static boolean supports(WorldEventType type) {
        return modeForEvent(type) != null;
    }

    public static int respond(ServerLevel level, WorldEventType type, BlockPos center) {
        RealmHabitatChimeBlock.Mode mode = modeForEvent(type);
        if (mode == null || RealmHabitatChimeBlock.modeForDimension(level) != mode) {
            return 0;
        }

        // The circular test measures at the resident's own Y, so the only vertical limit is the
        // box's ±8 blocks.
        List<PathfinderMob> residents = level.getEntitiesOfClass(PathfinderMob.class,
                new AABB(center).inflate(RESPONSE_RADIUS, 8.0, RESPONSE_RADIUS),
                resident -> resident.isAlive()
                        && resident.getTarget() == null
                        && !resident.isLeashed()
                        && !resident.isPassenger()
                        && !resident.isVehicle()
                        && !RealmLivingTrailManager.hasActiveTrail(resident)
                        && resident.distanceToSqr(center.getX() + 0.5, resident.getY(), center.getZ() + 0.5) <= RESPONSE_RADIUS * RESPONSE_RADIUS
                        && RealmHabitatChimeBlock.matchesMode(resident, mode));
        // Nearest first, so the closest residents fill the limited slots; the sort uses 3D
        // distance to the block centre.
        residents.sort(Comparator.comparingDouble(resident -> resident.distanceToSqr(
                center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5)));

        BlockPos chimePos = findNearestChime(level, center, mode);
        if (chimePos != null) {
            int chimeResponders = RealmHabitatChimeBlock.activateFromFacility(level, chimePos, mode, residents,
                    resident -> presentResidentResponse(level, resident, mode));
            // A positive count ends the response; zero falls through to ring guidance with the
            // same sorted list.
            if (chimeResponders > 0) {
                return chimeResponders;
            }
        }
        return guideToEvent(level, center, mode, residents);
    }

    private static int guideToEvent(ServerLevel level, BlockPos center, RealmHabitatChimeBlock.Mode mode, List<PathfinderMob> residents) {
        int moved = 0;
        for (PathfinderMob resident : residents) {
            if (moved >= MAX_RESPONDERS) {
                break;
            }
            // The angle comes from moved, not from the loop index, so a skipped or failed resident
            // leaves its slot to the next one. Example: moved 2 gives 120 degrees, and a WAYFARER
            // radius of 10 puts the target at about (−5, +8.66) from the centre.
            double angle = moved * (Math.PI * 2.0) / MAX_RESPONDERS;
            double radius = responseRingRadius(mode);
            double targetX = center.getX() + 0.5 + Math.cos(angle) * radius;
            double targetZ = center.getZ() + 0.5 + Math.sin(angle) * radius;
            BlockPos target = BlockPos.containing(targetX, center.getY(), targetZ);
            // A target in an unloaded chunk skips this resident without using up a slot.
            if (!level.hasChunkAt(target)) {
                continue;
            }
            resident.getLookControl().setLookAt(center.getX() + 0.5, center.getY() + 0.8, center.getZ() + 0.5);
            // The resident counts as moved only when moveTo reports success; the look target is
            // set either way.
            if (resident.getNavigation().moveTo(targetX, center.getY(), targetZ, responseSpeed(mode))) {
                presentResidentResponse(level, resident, mode);
                moved++;
            }
        }
        // A single sound per event, and only if at least one resident moved.
        if (moved > 0) {
            playResponse(level, center, mode);
        }
        return moved;
    }

    private static BlockPos findNearestChime(ServerLevel level, BlockPos center, RealmHabitatChimeBlock.Mode mode) {
        BlockPos nearest = null;
        int nearestDistanceSqr = Integer.MAX_VALUE;
        int horizontalRadiusSqr = CHIME_SEARCH_RADIUS * CHIME_SEARCH_RADIUS;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int yOffset = -CHIME_VERTICAL_RADIUS; yOffset <= CHIME_VERTICAL_RADIUS; yOffset++) {
            for (int xOffset = -CHIME_SEARCH_RADIUS; xOffset <= CHIME_SEARCH_RADIUS; xOffset++) {
                for (int zOffset = -CHIME_SEARCH_RADIUS; zOffset <= CHIME_SEARCH_RADIUS; zOffset++) {
                    int horizontalDistanceSqr = xOffset * xOffset + zOffset * zOffset;
                    // Circular cutoff: 16² = 256, so an offset of (12, 12) at 288 is skipped.
                    if (horizontalDistanceSqr > horizontalRadiusSqr) {
                        continue;
                    }
                    cursor.set(center.getX() + xOffset, center.getY() + yOffset, center.getZ() + zOffset);
                    if (!level.hasChunkAt(cursor)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    // Only a chime of the same mode that is not already ACTIVE qualifies.
                    if (!(state.getBlock() instanceof RealmHabitatChimeBlock)
                            || state.getValue(RealmHabitatChimeBlock.MODE) != mode
                            || state.getValue(RealmHabitatChimeBlock.ACTIVE)) {
                        continue;
                    }
                    int distanceSqr = horizontalDistanceSqr + yOffset * yOffset;
                    // Strict less-than keeps the first chime found on a tie, scanning from the
                    // lowest Y offset, then X, then Z.
                    if (distanceSqr < nearestDistanceSqr) {
                        nearestDistanceSqr = distanceSqr;
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    private static RealmHabitatChimeBlock.Mode modeForEvent(WorldEventType type) {
        return switch (type) {
            case FAR_BELL_PROCESSION -> RealmHabitatChimeBlock.Mode.WAYFARER;
            case MEMORY_FIREFLY_TIDE -> RealmHabitatChimeBlock.Mode.CONFLUENCE;
            case INTERLAYER_RESPITE -> RealmHabitatChimeBlock.Mode.INTERLAYER;
            // Every other event type maps to null, which makes supports false and respond return
            // 0.
            default -> null;
        };
    }

    /**
     * Radius of the guidance ring, in blocks, per mode.
     */
    private static double responseRingRadius(RealmHabitatChimeBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> 10.0;
            case CONFLUENCE -> 8.0;
            case INTERLAYER -> 6.0;
        };
    }

    private static double responseSpeed(RealmHabitatChimeBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> 1.05;
            case CONFLUENCE -> 0.95;
            case INTERLAYER -> 0.85;
        };
    }

    private static void presentResidentResponse(ServerLevel level, PathfinderMob resident, RealmHabitatChimeBlock.Mode mode) {
        ParticleOptions particle = switch (mode) {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.GLOW;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
        };
        // Particles spawn at 60% of the resident's height; the chime path receives this same
        // effect through the callback in respond.
        level.sendParticles(particle,
                resident.getX(), resident.getY() + resident.getBbHeight() * 0.6, resident.getZ(),
                10, 0.3, 0.2, 0.3, 0.02);
    }

    private static void playResponse(ServerLevel level, BlockPos center, RealmHabitatChimeBlock.Mode mode) {
        SoundEvent event = switch (mode) {
            case WAYFARER -> SoundEvents.BELL_BLOCK;
            case CONFLUENCE -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case INTERLAYER -> SoundEvents.SCULK_CLICKING;
        };
        // The pitch varies by mode alongside the sound.
        level.playSound(null, center, event, SoundSource.AMBIENT, 0.55F, switch (mode) {
            case WAYFARER -> 1.3F;
            case CONFLUENCE -> 1.6F;
            case INTERLAYER -> 0.7F;
        });
    }
}
