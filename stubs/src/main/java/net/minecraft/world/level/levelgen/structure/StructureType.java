package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/**
 * Stand-in for Minecraft's StructureType, not the class: the type of a structure, named by the
 * "type" field of a structure file, and the codec that reads such files.
 */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
