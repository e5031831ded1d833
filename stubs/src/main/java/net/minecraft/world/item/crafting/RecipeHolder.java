package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's RecipeHolder, not the class: a loaded recipe with its id (the data
 * file's name). Holders are equal when their ids are.
 */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RecipeHolder<?> holder && this.id.equals(holder.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
