package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's ChunkPos, not the class: the position of a 16 by 16 column of blocks.
 */
public final class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** The chunk a block is in. */
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.x == this.x && pos.z == this.z;
    }

    @Override
    public int hashCode() {
        return 31 * this.x + this.z;
    }
}
