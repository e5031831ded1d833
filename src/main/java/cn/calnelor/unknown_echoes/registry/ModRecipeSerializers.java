/*
 * Creates the deferred register for recipe serializers under the unknown_echoes namespace and
 * registers the component-preserving shapeless serializer as component_preserving_shapeless. The
 * recipe's getSerializer reaches it through this holder, which NeoForge only resolves after the
 * register has been attached to the mod event bus and registration has run.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.recipe.ComponentPreservingShapelessRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "unknown_echoes");

    public static final DeferredHolder<RecipeSerializer<?>, ComponentPreservingShapelessRecipe.Serializer> COMPONENT_PRESERVING_SHAPELESS =
            RECIPE_SERIALIZERS.register("component_preserving_shapeless", ComponentPreservingShapelessRecipe.Serializer::new);

    private ModRecipeSerializers() {
    }
}
