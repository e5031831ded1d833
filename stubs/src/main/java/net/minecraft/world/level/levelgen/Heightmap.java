package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's Heightmap, not the class: which blocks count as the top of a column.
 */
public final class Heightmap {
    private Heightmap() {
    }

    /** The kinds of top a level can report. */
    public enum Types {
        /** The first block above the highest block that stops motion, leaves aside. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
