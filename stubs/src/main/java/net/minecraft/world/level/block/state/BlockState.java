package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's BlockState, not the class: one state of a block, its property values.
 * States are interned by their block, so equal states are the same object.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    /** Whether the block is in the tag (as the data's tag files bound it). */
    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this.block).is(tag);
    }

    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    /** Whether placing a block may take this state's place; in the stand-in only air may be replaced. */
    public boolean canBeReplaced() {
        return isAir();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return this.block.invokeCanSurvive(this, level, pos);
    }

    /** Whether entities collide with this state: its collision shape is not empty. */
    public boolean blocksMotion() {
        return !getCollisionShape(null, BlockPos.ZERO).isEmpty();
    }

    /** Whether the state hides what is behind it and keeps the sky's light out. */
    public boolean canOcclude() {
        return !isAir() && this.block.properties().canOcclude;
    }

    public boolean hasProperty(Property<?> property) {
        return this.values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!this.values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(this.values);
        changed.put(property, value);
        return this.block.stateOf(changed);
    }

    public BlockState rotate(Rotation rotation) {
        return this.block.rotate(this, rotation);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return this.block.getShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return this.block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    /** Whether one box of the collision shape covers the whole face on that side, so things can stand on it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean covers = switch (face) {
                case UP, DOWN -> box.minX <= 0.0D && box.maxX >= 1.0D && box.minZ <= 0.0D && box.maxZ >= 1.0D;
                case NORTH, SOUTH -> box.minX <= 0.0D && box.maxX >= 1.0D && box.minY <= 0.0D && box.maxY >= 1.0D;
                case WEST, EAST -> box.minY <= 0.0D && box.maxY >= 1.0D && box.minZ <= 0.0D && box.maxZ >= 1.0D;
            };
            double reach = switch (face) {
                case UP -> box.maxY;
                case DOWN -> 1.0D - box.minY;
                case SOUTH -> box.maxZ;
                case NORTH -> 1.0D - box.minZ;
                case EAST -> box.maxX;
                case WEST -> 1.0D - box.minX;
            };
            if (covers && reach >= 1.0D) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return this.block + (this.values.isEmpty() ? "" : this.values.toString());
    }
}
