package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's WorldBorder, not the class: the square edge of a level, centred on
 * 0, 0 (the vanilla default size).
 */
public class WorldBorder {
    private final double size = 5.9999968E7D;

    public boolean isWithinBounds(BlockPos pos) {
        double half = this.size / 2.0D;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }

    public boolean isWithinBounds(AABB box) {
        double half = this.size / 2.0D;
        return box.maxX > -half && box.minX < half && box.maxZ > -half && box.minZ < half;
    }
}
