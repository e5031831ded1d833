package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's StructureStart, not the class: one placed structure and its pieces; a
 * start with no pieces is not valid.
 */
public class StructureStart {
    private final List<StructurePiece> pieces;

    /** The start of a structure in a chunk; the stand-in keeps its pieces. */
    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() {
        return this.pieces;
    }

    public boolean isValid() {
        return !this.pieces.isEmpty();
    }

    /** The box around all pieces. */
    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulatingBoxes(this.pieces.stream().map(StructurePiece::getBoundingBox).toList())
                .orElseThrow(() -> new IllegalStateException("A structure start without pieces has no bounds"));
    }
}
