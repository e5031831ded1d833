package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Recipe, not the class: a recipe of some RecipeType, matched against an
 * input and assembled into a result. In data a recipe is a map whose "type" names its serializer
 * (in BuiltInRegistries.RECIPE_SERIALIZER) and whose other fields that serializer's codec reads.
 */
public interface Recipe<T extends RecipeInput> {
    /** A registered recipe serializer by its id. */
    Codec<RecipeSerializer<?>> SERIALIZER_CODEC = Codec.STRING.flatXmap(
            text -> {
                RecipeSerializer.bootstrap();
                ResourceLocation id = ResourceLocation.tryParse(text);
                RecipeSerializer<?> serializer = id == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(id);
                return serializer != null ? DataResult.success(serializer) : DataResult.error(() -> "Unknown recipe serializer: " + text);
            },
            serializer -> {
                ResourceLocation id = BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer);
                return id != null ? DataResult.success(id.toString()) : DataResult.error(() -> "Unregistered recipe serializer: " + serializer);
            });

    /** Any recipe, dispatched on its "type" field. */
    Codec<Recipe<?>> CODEC = SERIALIZER_CODEC.dispatch(Recipe::getSerializer, RecipeSerializer::codec);

    /** Any recipe: its serializer's id, then what that serializer's stream codec writes. */
    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Recipe<?> decode(RegistryFriendlyByteBuf buffer) {
            RecipeSerializer.bootstrap();
            ResourceLocation id = buffer.readResourceLocation();
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(id);
            if (serializer == null) {
                throw new IllegalArgumentException("Unknown recipe serializer: " + id);
            }
            return serializer.streamCodec().decode(buffer);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Recipe<?> recipe) {
            ResourceLocation id = BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
            if (id == null) {
                throw new IllegalArgumentException("Unregistered recipe serializer: " + recipe.getSerializer());
            }
            buffer.writeResourceLocation(id);
            encodeWith(buffer, recipe.getSerializer(), recipe);
        }

        @SuppressWarnings("unchecked")
        private <R extends Recipe<?>> void encodeWith(RegistryFriendlyByteBuf buffer, RecipeSerializer<R> serializer, Recipe<?> recipe) {
            serializer.streamCodec().encode(buffer, (R) recipe);
        }
    };

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    /** Whether the recipe fits in a grid of this size. */
    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default boolean isSpecial() {
        return false;
    }

    default String getGroup() {
        return "";
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
