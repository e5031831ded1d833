package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Stand-in for Minecraft's ScatteredFeaturePiece, not the class: a single-piece structure of a
 * fixed size that settles on the average ground height of its footprint.
 */
public abstract class ScatteredFeaturePiece extends StructurePiece {
    protected final int width;
    protected final int height;
    protected final int depth;
    /** The ground height the piece settled on; Integer.MIN_VALUE until it has (ground may lie below 0). */
    protected int heightPosition = Integer.MIN_VALUE;

    protected ScatteredFeaturePiece(StructurePieceType type, int x, int y, int z, int width, int height, int depth,
            Direction orientation) {
        super(type, 0, orientation.getStepX() == 0
                ? new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1)
                : new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1));
        this.width = width;
        this.height = height;
        this.depth = depth;
        setOrientation(orientation);
    }

    protected ScatteredFeaturePiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
        this.width = tag.getInt("Width");
        this.height = tag.getInt("Height");
        this.depth = tag.getInt("Depth");
        this.heightPosition = tag.getInt("HPos");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("Width", this.width);
        tag.putInt("Height", this.height);
        tag.putInt("Depth", this.depth);
        tag.putInt("HPos", this.heightPosition);
    }

    /**
     * Settles the piece once, on the average ground height of its columns inside the chunk's box
     * (plus the offset), moving its box there. False when none of its columns lie in that box.
     */
    protected boolean updateAverageGroundHeight(WorldGenLevel level, BoundingBox box, int offset) {
        if (this.heightPosition != Integer.MIN_VALUE) {
            return true;
        }
        long total = 0;
        int columns = 0;
        for (int x = Math.max(this.boundingBox.minX(), box.minX()); x <= Math.min(this.boundingBox.maxX(), box.maxX()); x++) {
            for (int z = Math.max(this.boundingBox.minZ(), box.minZ()); z <= Math.min(this.boundingBox.maxZ(), box.maxZ()); z++) {
                total += level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                columns++;
            }
        }
        if (columns == 0) {
            return false;
        }
        this.heightPosition = (int) Math.floorDiv(total, columns);
        this.boundingBox.move(0, this.heightPosition - this.boundingBox.minY() + offset, 0);
        return true;
    }
}
