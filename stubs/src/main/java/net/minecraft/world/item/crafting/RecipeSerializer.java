package net.minecraft.world.item.crafting;

/**
 * Stand-in for Minecraft's RecipeSerializer, not the class: reads and writes one recipe type.
 */
public interface RecipeSerializer<T> {
}
