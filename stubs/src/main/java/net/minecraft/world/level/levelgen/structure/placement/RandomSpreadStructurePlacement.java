package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Stand-in for Minecraft's RandomSpreadStructurePlacement, not the class: the world is cut into
 * square regions of spacing chunks, and each region holds one start, at a chunk drawn from the
 * world seed, the region and the salt, at least separation chunks from the next region's.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        if (separation >= spacing) {
            throw new IllegalArgumentException("spacing " + spacing + " must be greater than separation " + separation);
        }
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() {
        return this.spacing;
    }

    public int separation() {
        return this.separation;
    }

    /** The chunk picked in the region that holds the given chunk. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, this.spacing);
        int regionZ = Math.floorDiv(chunkZ, this.spacing);
        RandomSource random = RandomSource.create(seed ^ regionX * 0x9E3779B97F4A7C15L ^ regionZ * 0xC2B2AE3D27D4EB4FL
                ^ (long) this.salt * 0x165667B19E3779F9L);
        int range = this.spacing - this.separation;
        return new ChunkPos(regionX * this.spacing + random.nextInt(range), regionZ * this.spacing + random.nextInt(range));
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos picked = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return picked.x == chunkX && picked.z == chunkZ;
    }
}
