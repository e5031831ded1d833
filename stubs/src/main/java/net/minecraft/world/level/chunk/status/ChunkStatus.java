package net.minecraft.world.level.chunk.status;

/**
 * Stand-in for Minecraft's ChunkStatus, not the class: how far a chunk has been generated. The
 * stand-in has two steps: the structure starts laid out, then the chunk built in full.
 */
public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus FULL = new ChunkStatus("full", 2);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return this.index >= other.index;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
