package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's Heightmap, not the class: the kinds of column height a level answers
 * (Level.getHeight).
 */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count toward the height. */
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
