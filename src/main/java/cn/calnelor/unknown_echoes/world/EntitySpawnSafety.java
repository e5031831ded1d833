package cn.calnelor.unknown_echoes.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Checks made before a boss is put into the world at the position it was given.
 */
public final class EntitySpawnSafety {
    private EntitySpawnSafety() {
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
