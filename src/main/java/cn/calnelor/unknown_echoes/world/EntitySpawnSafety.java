package cn.calnelor.unknown_echoes.world;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Checks made before a boss is put into the world at the position it was given, and the place an
 * altar's boss is given.
 */
public final class EntitySpawnSafety {
    /** How far from the altar a summoned boss may stand, in the order tried. */
    private static final int[] ALTAR_SPAWN_DISTANCES = {6, 4, 8};
    /** The free height a boss needs above its floor. */
    private static final int ALTAR_SPAWN_CLEARANCE = 5;

    private EntitySpawnSafety() {
    }

    /**
     * Where a boss summoned at an altar stands: the first spot 6, then 4, then 8 blocks south,
     * north, east or west of the altar, at its height, that is loaded, inside the world, on a floor
     * with a sturdy top and with 5 free blocks above the floor; null when there is none.
     */
    @Nullable
    public static BlockPos findAltarSpawnPos(ServerLevel level, BlockPos altarPos) {
        Direction[] directions = {Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST};
        for (int distance : ALTAR_SPAWN_DISTANCES) {
            for (Direction direction : directions) {
                BlockPos candidate = altarPos.relative(direction, distance);
                if (!level.hasChunkAt(candidate) || !level.getWorldBorder().isWithinBounds(candidate)
                        || !level.isInWorldBounds(candidate) || !level.isInWorldBounds(candidate.above(ALTAR_SPAWN_CLEARANCE - 1))) {
                    continue;
                }
                BlockPos floor = candidate.below();
                if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                    continue;
                }
                boolean clear = true;
                for (int y = 0; y < ALTAR_SPAWN_CLEARANCE && clear; y++) {
                    BlockPos above = candidate.above(y);
                    clear = level.getBlockState(above).getCollisionShape(level, above).isEmpty();
                }
                if (clear) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** The chunks under the entity's box are loaded and no block collides with the box. */
    public static boolean isLoadedAndCollisionFree(ServerLevel level, Entity entity) {
        AABB box = entity.getBoundingBox();
        for (int chunkX = ((int) Math.floor(box.minX)) >> 4; chunkX <= ((int) Math.floor(box.maxX)) >> 4; chunkX++) {
            for (int chunkZ = ((int) Math.floor(box.minZ)) >> 4; chunkZ <= ((int) Math.floor(box.maxZ)) >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return level.noCollision(entity, box);
    }
}
