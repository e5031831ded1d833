/*
 * Wakes the residents around a habitat chime when a communal table holds a feast, then arms a
 * facility circuit between that table and chime. shareFeast maps the table's feast mode to a chime
 * mode and requires the level's dimension to use that same mode. findNearestChime then picks a
 * chime: first the fixed spot beside the table, then the nearest free chime found by a scan. Up to
 * six nearby idle mobs of the matching kind go to RealmHabitatChimeBlock.activateFromFacility, and
 * RealmFacilityCircuitManager.arm records the table and chime pair. Every member is static, and
 * none keeps state between calls.
 */
package cn.calnelor.unknown_echoes.ecology;

import cn.calnelor.unknown_echoes.block.CommunalEchoTableBlock;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class RealmCommunalFeastManager {
    public static final int CHIME_LINK_RADIUS = 24;
    public static final int CHIME_VERTICAL_RADIUS = 32;
    public static final int MAX_FEAST_RESIDENTS = 6;

    private RealmCommunalFeastManager() {
    }

    /**
     * Returns NONE when the table is IDLE, the dimension's mode differs, or no free chime is
     * found. Otherwise chimeActivated is true even when the responder count is zero.
     */
    public static FeastResult shareFeast(ServerLevel level, BlockPos tablePos, CommunalEchoTableBlock.Mode feastMode) {
        var expectedMode = modeForFeast(feastMode);
        if (expectedMode == null || RealmHabitatChimeBlock.modeForDimension(level) != expectedMode) {
            return FeastResult.NONE;
        }

        BlockPos chimePos = findNearestChime(level, tablePos, expectedMode);
        if (chimePos == null) {
            return FeastResult.NONE;
        }

        // inflate gives a cube around the chime, and the distance test trims it to a sphere of
        // radius 24 around the chime's centre. Mobs that have a target, are leashed, ride or carry
        // another entity are left out.
        List<PathfinderMob> residents = level.getEntitiesOfClass(
                PathfinderMob.class,
                new AABB(chimePos).inflate(CHIME_LINK_RADIUS),
                resident -> resident.isAlive()
                        && resident.getTarget() == null
                        && !resident.isLeashed()
                        && !resident.isPassenger()
                        && !resident.isVehicle()
                        && resident.distanceToSqr(chimePos.getX() + 0.5, chimePos.getY() + 0.5, chimePos.getZ() + 0.5)
                        <= CHIME_LINK_RADIUS * CHIME_LINK_RADIUS
                        && RealmHabitatChimeBlock.matchesMode(resident, expectedMode)
        );
        // Sorting nearest first before the cap means the six kept mobs are always the six closest
        // to the chime.
        residents.sort(Comparator.comparingDouble(resident ->
                resident.distanceToSqr(chimePos.getX() + 0.5, chimePos.getY() + 0.5, chimePos.getZ() + 0.5)));
        if (residents.size() > MAX_FEAST_RESIDENTS) {
            residents = residents.subList(0, MAX_FEAST_RESIDENTS);
        }

        // Passes a callback that heals a resident by 4 health. The count that comes back becomes
        // the result's residents value.
        int responders = RealmHabitatChimeBlock.activateFromFacility(
                level,
                chimePos,
                expectedMode,
                residents,
                resident -> resident.heal(4.0F)
        );
        // The circuit is armed only after the chime has been activated. A plinth checks that the
        // chime is ACTIVE before it accepts the link.
        RealmFacilityCircuitManager.arm(level, tablePos, chimePos, feastMode);
        return new FeastResult(responders, true);
    }

    /**
     * IDLE maps to null, which makes shareFeast return NONE before any search.
     */
    private static RealmHabitatChimeBlock.Mode modeForFeast(CommunalEchoTableBlock.Mode feastMode) {
        return switch (feastMode) {
            case FAR_BELL -> RealmHabitatChimeBlock.Mode.WAYFARER;
            case CANOPY -> RealmHabitatChimeBlock.Mode.CONFLUENCE;
            case INTERLAYER -> RealmHabitatChimeBlock.Mode.INTERLAYER;
            case IDLE -> null;
        };
    }

    /**
     * The fixed spot beside the table wins when it holds a free chime. Otherwise the scan covers y
     * offsets from -32 to 32 and the 49 by 49 columns around the table, trimmed to a horizontal
     * disc of radius 24, and skips positions in unloaded chunks. The distance is squared
     * Euclidean, so a chime at offset (3, -2, 4) scores 9 + 16 + 4 = 29. The strict comparison
     * keeps the first chime met among ties, that is the lowest y, then x, then z.
     */
    private static BlockPos findNearestChime(
            ServerLevel level,
            BlockPos tablePos,
            RealmHabitatChimeBlock.Mode expectedMode
    ) {
        BlockPos builtInChimePos = builtInChimePos(tablePos, expectedMode);
        if (isAvailableChime(level, builtInChimePos, expectedMode)) {
            return builtInChimePos;
        }

        BlockPos nearest = null;
        int nearestDistanceSqr = Integer.MAX_VALUE;
        int horizontalRadiusSqr = CHIME_LINK_RADIUS * CHIME_LINK_RADIUS;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int yOffset = -CHIME_VERTICAL_RADIUS; yOffset <= CHIME_VERTICAL_RADIUS; yOffset++) {
            for (int xOffset = -CHIME_LINK_RADIUS; xOffset <= CHIME_LINK_RADIUS; xOffset++) {
                for (int zOffset = -CHIME_LINK_RADIUS; zOffset <= CHIME_LINK_RADIUS; zOffset++) {
                    int horizontalDistanceSqr = xOffset * xOffset + zOffset * zOffset;
                    if (horizontalDistanceSqr > horizontalRadiusSqr) {
                        continue;
                    }
                    cursor.set(tablePos.getX() + xOffset, tablePos.getY() + yOffset, tablePos.getZ() + zOffset);
                    if (!level.hasChunkAt(cursor)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    if (!isAvailableChime(state, expectedMode)) {
                        continue;
                    }
                    int distanceSqr = horizontalDistanceSqr + yOffset * yOffset;
                    if (distanceSqr < nearestDistanceSqr) {
                        nearestDistanceSqr = distanceSqr;
                        // The copy is required because the cursor is overwritten on the next
                        // iteration.
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Fixed offsets, one per mode, where a chime is expected relative to the table. When a chime
     * sits there the whole scan is skipped.
     */
    private static BlockPos builtInChimePos(BlockPos tablePos, RealmHabitatChimeBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> tablePos.offset(9, -4, -15);
            case CONFLUENCE -> tablePos.offset(-8, 23, -8);
            case INTERLAYER -> tablePos.offset(-9, 0, -9);
        };
    }

    private static boolean isAvailableChime(ServerLevel level, BlockPos pos, RealmHabitatChimeBlock.Mode expectedMode) {
        return level.hasChunkAt(pos) && isAvailableChime(level.getBlockState(pos), expectedMode);
    }

    /**
     * A chime qualifies only if it has the expected mode and is not already ACTIVE, so a chime
     * that is already lit is never picked again.
     */
    private static boolean isAvailableChime(BlockState state, RealmHabitatChimeBlock.Mode expectedMode) {
        return state.getBlock() instanceof RealmHabitatChimeBlock
                && state.getValue(RealmHabitatChimeBlock.MODE) == expectedMode
                && !state.getValue(RealmHabitatChimeBlock.ACTIVE);
    }

    /**
     * residents is the responder count from the chime; NONE holds zero and false.
     */
    public record FeastResult(int residents, boolean chimeActivated) {
        public static final FeastResult NONE = new FeastResult(0, false);
    }
}
