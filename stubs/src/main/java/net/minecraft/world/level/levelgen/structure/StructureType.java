package net.minecraft.world.level.levelgen.structure;

/**
 * Stand-in for Minecraft's StructureType, not the class: the type of a structure.
 */
public interface StructureType<S extends Structure> {
}
