package net.minecraft.world.item.crafting;

/**
 * Stand-in for Minecraft's CraftingRecipe, not the class: a recipe of the crafting grid, shown
 * under a recipe book category.
 */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
