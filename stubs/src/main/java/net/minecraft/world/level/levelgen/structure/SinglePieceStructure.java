package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's SinglePieceStructure, not the class: a structure of one piece, placed
 * at the corner of its start chunk.
 */
public abstract class SinglePieceStructure extends Structure {
    private final PieceConstructor constructor;
    private final int width;
    private final int depth;

    protected SinglePieceStructure(PieceConstructor constructor, int width, int depth, StructureSettings settings) {
        super(settings);
        this.constructor = constructor;
        this.width = width;
        this.depth = depth;
    }

    @Override
    protected void generatePieces(List<StructurePiece> pieces, ChunkPos chunkPos, RandomSource random) {
        pieces.add(this.constructor.construct(random, chunkPos.getMinBlockX(), chunkPos.getMinBlockZ()));
    }

    /** Makes the piece at the given block column. */
    @FunctionalInterface
    public interface PieceConstructor {
        StructurePiece construct(RandomSource random, int x, int z);
    }
}
