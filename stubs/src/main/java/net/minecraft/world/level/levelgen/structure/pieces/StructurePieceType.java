package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Stand-in for Minecraft's StructurePieceType, not the class: the type of a structure piece.
 */
public interface StructurePieceType {
}
