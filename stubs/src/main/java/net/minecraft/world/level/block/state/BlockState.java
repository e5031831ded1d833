package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for Minecraft's BlockState, not the class: one state of a block.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    /** Whether entities collide with this state; a colliding state fills its whole cube here. */
    public boolean blocksMotion() {
        return this.block.properties().hasCollision;
    }

    @Override
    public String toString() {
        return this.block.toString();
    }
}
