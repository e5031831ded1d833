package cn.calnelor.unknown_echoes.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Whether an area around a position is loaded, so a scan over it reads real blocks rather than
 * loading chunks.
 */
public final class LoadedAreaCheck {
    private LoadedAreaCheck() {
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
