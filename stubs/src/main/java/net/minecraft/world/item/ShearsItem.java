package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ShearsItem, not the class: cuts leaves fast (15 times the hand).
 */
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(BlockTags.LEAVES) ? 15.0F : super.getDestroySpeed(stack, state);
    }
}
