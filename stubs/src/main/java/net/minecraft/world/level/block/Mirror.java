package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft's Mirror, not the class: a reflection across the X or Z axis.
 */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that mirrors a direction the way this mirror does. */
    public Rotation getRotation(Direction direction) {
        boolean flips = this == LEFT_RIGHT && direction.getStepZ() != 0 || this == FRONT_BACK && direction.getStepX() != 0;
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
