package net.minecraft.stats;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Stand-in for Minecraft's ServerRecipeBook, not the class: the ids of the recipes a player has
 * unlocked.
 */
public class ServerRecipeBook {
    private final Set<ResourceLocation> known = new LinkedHashSet<>();

    public boolean contains(RecipeHolder<?> recipe) {
        return this.known.contains(recipe.id());
    }

    public boolean contains(ResourceLocation id) {
        return this.known.contains(id);
    }

    /** Unlocks the recipes not yet known; answers how many were new. */
    public int addRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (this.known.add(recipe.id())) {
                added++;
            }
        }
        return added;
    }

    /** Makes this book know what another knows (a respawned player keeps its book). */
    public void copyOverData(ServerRecipeBook other) {
        this.known.clear();
        this.known.addAll(other.known);
    }
}
