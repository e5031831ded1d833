package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Stand-in for Minecraft's StructurePieceSerializationContext, not the class: what saving and
 * loading structure pieces may look things up in; the stand-in's pieces need nothing from it.
 */
public record StructurePieceSerializationContext() {
}
