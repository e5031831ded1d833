package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Stand-in for Minecraft's StructurePlacement, not the class: the rule that picks the chunks a
 * structure set starts in.
 */
public abstract class StructurePlacement {
    /** Whether a start of the set belongs in this chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
