package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Stand-in for Minecraft's ChunkGeneratorStructureState, not the class: a level's seed and the
 * structure sets it places.
 */
public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final List<Holder<StructureSet>> structureSets;

    public ChunkGeneratorStructureState(long levelSeed, List<Holder<StructureSet>> structureSets) {
        this.levelSeed = levelSeed;
        this.structureSets = structureSets;
    }

    public long getLevelSeed() {
        return this.levelSeed;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return this.structureSets;
    }

    /** The placements of the sets, placed in this level, that hold the structure. */
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<StructureSet> set : this.structureSets) {
            if (set.value().structures().stream().anyMatch(entry -> entry.structure().value() == structure.value())) {
                placements.add(set.value().placement());
            }
        }
        return placements;
    }
}
