package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Stand-in for Minecraft's StructurePiece, not the class: one part of a structure, with its box
 * in the world and its facing. It builds in local coordinates, which the facing turns into world
 * columns, and it only ever writes inside the box of the chunk being generated.
 */
public abstract class StructurePiece {
    private final StructurePieceType type;
    protected BoundingBox boundingBox;
    @Nullable
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.boundingBox = boundingBox;
    }

    /** Reads a saved piece's box ("BB") and facing ("O", -1 for none). */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this.type = type;
        int[] box = tag.getIntArray("BB");
        this.boundingBox = new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]);
        int facing = tag.getInt("O");
        this.orientation = facing < 0 ? null : Direction.values()[facing];
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Builds the part of the piece that lies inside the chunk's box. */
    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public StructurePieceType getType() {
        return this.type;
    }

    public BoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    @Nullable
    public Direction getOrientation() {
        return this.orientation;
    }

    public void setOrientation(@Nullable Direction orientation) {
        this.orientation = orientation;
    }

    /** The world x of a local column: north and south keep x, east and west swap the axes. */
    protected int getWorldX(int x, int z) {
        if (this.orientation == null) {
            return x;
        }
        return switch (this.orientation) {
            case NORTH, SOUTH -> this.boundingBox.minX() + x;
            case WEST -> this.boundingBox.maxX() - z;
            case EAST -> this.boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) {
        return this.orientation == null ? y : y + this.boundingBox.minY();
    }

    /** The world z of a local column: north counts back from the far side. */
    protected int getWorldZ(int x, int z) {
        if (this.orientation == null) {
            return z;
        }
        return switch (this.orientation) {
            case NORTH -> this.boundingBox.maxZ() - z;
            case SOUTH -> this.boundingBox.minZ() + z;
            case WEST, EAST -> this.boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Sets a block at local coordinates, if that place is inside the chunk's box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    /** The block at local coordinates; air outside the chunk's box. */
    protected BlockState getBlock(BlockGetter level, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        return box.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /** Fills a local cuboid: its outer faces with one state, the inside with the other. */
    protected void generateBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            BlockState edge, BlockState inside, boolean skipAir) {
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (skipAir && getBlock(level, x, y, z, box).isAir()) {
                        continue;
                    }
                    boolean onFace = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
                    placeBlock(level, onFace ? edge : inside, x, y, z, box);
                }
            }
        }
    }

    /** Places a chest that rolls the loot table when first opened; false outside the box or on a chest. */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z,
            ResourceKey<LootTable> lootTable) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) {
            return false;
        }
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 2);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(lootTable, random.nextLong());
        }
        return true;
    }
}
