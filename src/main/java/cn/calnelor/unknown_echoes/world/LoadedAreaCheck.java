package cn.calnelor.unknown_echoes.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Whether an area around a position is loaded, so a scan over it reads real blocks rather than
 * loading chunks.
 */
public final class LoadedAreaCheck {
    private LoadedAreaCheck() {
    }

    /** Every chunk the box reaches is loaded. */
    public static boolean boundsLoaded(ServerLevel level, BoundingBox box) {
        for (int chunkX = box.minX() >> 4; chunkX <= box.maxX() >> 4; chunkX++) {
            for (int chunkZ = box.minZ() >> 4; chunkZ <= box.maxZ() >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every chunk within the horizontal radius (a square) of the centre is loaded. */
    public static boolean horizontalRadiusLoaded(ServerLevel level, BlockPos center, int radius) {
        for (int chunkX = (center.getX() - radius) >> 4; chunkX <= (center.getX() + radius) >> 4; chunkX++) {
            for (int chunkZ = (center.getZ() - radius) >> 4; chunkZ <= (center.getZ() + radius) >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }
}
