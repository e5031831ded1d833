package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's BoundingBox, not the class: a box of whole blocks, both corners
 * included.
 */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public BlockPos getCenter() {
        return new BlockPos(this.minX + (this.maxX - this.minX + 1) / 2, this.minY + (this.maxY - this.minY + 1) / 2,
                this.minZ + (this.maxZ - this.minZ + 1) / 2);
    }

    /** The smallest box holding all of the boxes; empty when there are none. */
    public static Optional<BoundingBox> encapsulatingBoxes(Iterable<BoundingBox> boxes) {
        BoundingBox result = null;
        for (BoundingBox box : boxes) {
            result = result == null ? box : new BoundingBox(Math.min(result.minX, box.minX), Math.min(result.minY, box.minY),
                    Math.min(result.minZ, box.minZ), Math.max(result.maxX, box.maxX), Math.max(result.maxY, box.maxY),
                    Math.max(result.maxZ, box.maxZ));
        }
        return Optional.ofNullable(result);
    }
}
