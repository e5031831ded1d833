package net.minecraft.world.level.block.entity;

/**
 * Stand-in for Minecraft's BlockEntityType, not the class: the type of a block entity.
 */
public class BlockEntityType<T> {
}
