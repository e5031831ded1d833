package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Stand-in for Minecraft's ChunkGenerator, not the class: what generates a level's chunks. The
 * stand-in makes no terrain; it places the structure sets its dimension generates.
 */
public class ChunkGenerator {
    private final List<Holder<StructureSet>> structureSets;

    public ChunkGenerator(List<Holder<StructureSet>> structureSets) {
        this.structureSets = List.copyOf(structureSets);
    }

    /** The structure placement of a level with this seed. */
    public ChunkGeneratorStructureState createState(long seed) {
        return new ChunkGeneratorStructureState(seed, this.structureSets);
    }
}
