package net.minecraft.world.level.levelgen.structure;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Stand-in for Minecraft's BoundingBox, not the class: a box of whole blocks whose minima and
 * maxima are both inside it. A structure piece moves its box when it settles on the ground.
 */
public class BoundingBox {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted bounds are swapped without a word; Minecraft's constructor also swaps them but
        // first logs the box as invalid.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    /** The smallest box holding all the boxes; empty when there are none. */
    public static Optional<BoundingBox> encapsulatingBoxes(Collection<BoundingBox> boxes) {
        BoundingBox result = null;
        for (BoundingBox box : boxes) {
            result = result == null ? new BoundingBox(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
                    : new BoundingBox(Math.min(result.minX, box.minX), Math.min(result.minY, box.minY), Math.min(result.minZ, box.minZ),
                    Math.max(result.maxX, box.maxX), Math.max(result.maxY, box.maxY), Math.max(result.maxZ, box.maxZ));
        }
        return Optional.ofNullable(result);
    }

    public boolean isInside(Vec3i pos) {
        return isInside(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean isInside(int x, int y, int z) {
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
    }

    public boolean intersects(BoundingBox other) {
        return this.maxX >= other.minX && this.minX <= other.maxX && this.maxZ >= other.minZ && this.minZ <= other.maxZ
                && this.maxY >= other.minY && this.minY <= other.maxY;
    }

    /** Shifts the box in place and answers it. */
    public BoundingBox move(int dx, int dy, int dz) {
        this.minX += dx;
        this.minY += dy;
        this.minZ += dz;
        this.maxX += dx;
        this.maxY += dy;
        this.maxZ += dz;
        return this;
    }

    /** The block in the middle, rounding down. */
    public BlockPos getCenter() {
        return new BlockPos(this.minX + (this.maxX - this.minX + 1) / 2, this.minY + (this.maxY - this.minY + 1) / 2,
                this.minZ + (this.maxZ - this.minZ + 1) / 2);
    }

    public int minX() {
        return this.minX;
    }

    public int minY() {
        return this.minY;
    }

    public int minZ() {
        return this.minZ;
    }

    public int maxX() {
        return this.maxX;
    }

    public int maxY() {
        return this.maxY;
    }

    public int maxZ() {
        return this.maxZ;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoundingBox box && box.minX == this.minX && box.minY == this.minY && box.minZ == this.minZ
                && box.maxX == this.maxX && box.maxY == this.maxY && box.maxZ == this.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    @Override
    public String toString() {
        // Prints "(minX, minY, minZ) to (maxX, maxY, maxZ)", not Minecraft's field-by-field form
        // with names such as minX=.
        return "(" + this.minX + ", " + this.minY + ", " + this.minZ + ") to (" + this.maxX + ", " + this.maxY + ", " + this.maxZ + ")";
    }
}
