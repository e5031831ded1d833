package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's RecipeSerializer, not the class: reads and writes one recipe type, from
 * data files (codec(), the fields beside "type") and on the wire (streamCodec()). Serializers are
 * named by their id in BuiltInRegistries.RECIPE_SERIALIZER, which recipe files give as "type";
 * the host's own (crafting_shaped, crafting_shapeless) register when this interface loads.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new ShapelessRecipe.Serializer());

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    /** Loads this interface, so the host's serializers are registered. */
    static void bootstrap() {
        // Interface loading runs the static registrations above.
    }

    private static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }
}
