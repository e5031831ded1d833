package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Stand-in for Minecraft's StructureSet, not the class: structures that share one placement, each
 * with a weight for the chunks the placement picks.
 */
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** One structure of a set and its weight. */
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
