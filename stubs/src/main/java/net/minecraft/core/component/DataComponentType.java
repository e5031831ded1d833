package net.minecraft.core.component;

/**
 * Stand-in for Minecraft's DataComponentType, not the class: the type of a value an item stack
 * can carry.
 */
public interface DataComponentType<T> {
}
