package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's RecipeType, not the class: the kind of a recipe (crafting, ...), which
 * decides where it is looked for.
 */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple(ResourceLocation.withDefaultNamespace("crafting"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
