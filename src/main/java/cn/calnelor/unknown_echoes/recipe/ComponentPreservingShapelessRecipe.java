/*
 * Implements a shapeless crafting recipe that turns one base item into the result item while
 * keeping the base stack's data components and its relative wear. Matching counts the occupied
 * grid slots against the base plus additions, then lets NeoForge's RecipeMatcher pair stacks with
 * ingredients in any order. Assembly copies the first stack the base ingredient accepts into the
 * result item, layers the result's components on top, and rescales damage. The nested Serializer
 * reads recipes from data through a codec that requires one to eight additions. Over the network
 * it writes fields in the same order it reads them, and it enforces the same bound on the count.
 */
package cn.calnelor.unknown_echoes.recipe;

import cn.calnelor.unknown_echoes.registry.ModRecipeSerializers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.RecipeMatcher;

public final class ComponentPreservingShapelessRecipe implements CraftingRecipe {
    /**
     * Caps the number of additions and is checked both when decoding from data and when decoding
     * from the network. Together with the base, this limits the recipe to nine ingredients, which
     * is a full 3x3 grid.
     */
    private static final int MAX_ADDITIONS = 8;

    private final String group;
    private final CraftingBookCategory category;
    private final Ingredient base;
    private final List<Ingredient> additions;
    /**
     * Holds the base first, then the additions in order. Matching, the grid-size check and
     * getIngredients all read this list, so it must stay consistent with base and additions.
     */
    private final NonNullList<Ingredient> allIngredients;
    private final ItemStack result;

    public ComponentPreservingShapelessRecipe(
            String group,
            CraftingBookCategory category,
            Ingredient base,
            List<Ingredient> additions,
            ItemStack result
    ) {
        this.group = group;
        this.category = category;
        this.base = base;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list cannot
        // alter the recipe. It also throws if the list contains a null element.
        this.additions = List.copyOf(additions);
        this.allIngredients = NonNullList.create();
        this.allIngredients.add(base);
        this.allIngredients.addAll(additions);
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Rejects the grid early unless the number of non-empty slots equals base plus additions.
        // For example, a base with two additions needs exactly three occupied slots.
        if (input.ingredientCount() != this.allIngredients.size()) {
            return false;
        }

        // Dropping empty slots makes the list line up one-to-one with allIngredients. findMatches
        // returns null when no assignment of stacks to ingredients exists.
        List<ItemStack> supplied = new ArrayList<>(input.ingredientCount());
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) {
                supplied.add(stack);
            }
        }
        return RecipeMatcher.findMatches(supplied, this.allIngredients) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Scans slots in grid order and uses the first stack the base ingredient accepts, even if
        // that stack was matched as an addition. A successful matches call guarantees that some
        // stack passes the base test, so EMPTY is only returned for grids that matches would
        // reject.
        for (ItemStack stack : input.items()) {
            if (this.base.test(stack)) {
                // transmuteCopy carries the base stack's component patch onto the new item. The
                // result's own components are applied afterwards, so where both set the same
                // component, the result's value wins.
                ItemStack upgraded = stack.transmuteCopy(this.result.getItem(), this.result.getCount());
                upgraded.applyComponents(this.result.getComponentsPatch());
                // Runs last, so any damage value set by the result's components is replaced by the
                // scaled wear.
                preserveDurabilityRatio(stack, upgraded);
                return upgraded;
            }
        }

        return ItemStack.EMPTY;
    }

    // Carries the base item's relative wear over to the upgraded item, never fully breaking it.
    private static void preserveDurabilityRatio(ItemStack base, ItemStack upgraded) {
        // Without both maximum damage and current damage on each stack, there is no ratio to carry
        // over.
        if (!base.has(DataComponents.MAX_DAMAGE)
                || !base.has(DataComponents.DAMAGE)
                || !upgraded.has(DataComponents.MAX_DAMAGE)
                || !upgraded.has(DataComponents.DAMAGE)) {
            return;
        }

        int baseMaxDamage = base.getMaxDamage();
        int upgradedMaxDamage = upgraded.getMaxDamage();
        if (baseMaxDamage <= 0 || upgradedMaxDamage <= 0) {
            return;
        }

        // For example, 100 damage out of a maximum of 250 gives a ratio of 0.4, and on an item
        // with a maximum of 2031 that becomes round(812.4), or 812. Clamping to one below the
        // maximum keeps at least one point of durability: 250 out of 250 scaled to a maximum of
        // 500 would be 500, which is clamped to 499.
        double damageRatio = (double) base.getDamageValue() / baseMaxDamage;
        int upgradedDamage = (int) Math.round(damageRatio * upgradedMaxDamage);
        upgraded.setDamageValue(Math.clamp(upgradedDamage, 0, upgradedMaxDamage - 1));
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // As a shapeless recipe, only the total number of slots matters. A base with two additions
        // fits a 2x2 grid because 4 ≥ 3, but it does not fit a 1x2 grid.
        return width * height >= this.allIngredients.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return this.result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return this.allIngredients;
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    @Override
    public CraftingBookCategory category() {
        return this.category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.COMPONENT_PRESERVING_SHAPELESS.get();
    }

    /**
     * Acts as the decode-side check for the ingredients field. An empty list, or a list longer
     * than MAX_ADDITIONS, fails parsing with the given message.
     */
    private static DataResult<List<Ingredient>> validateAdditions(List<Ingredient> additions) {
        if (additions.isEmpty()) {
            return DataResult.error(() -> "Component-preserving recipe requires at least one addition");
        }
        if (additions.size() > MAX_ADDITIONS) {
            return DataResult.error(() -> "Too many additions for component-preserving recipe; maximum is " + MAX_ADDITIONS);
        }
        return DataResult.success(additions);
    }

    public static final class Serializer implements RecipeSerializer<ComponentPreservingShapelessRecipe> {
        /**
         * When absent, group defaults to an empty string and category to MISC. Additions are read
         * from the "ingredients" key and validated only when decoding; encoding passes them
         * through unchanged.
         */
        private static final MapCodec<ComponentPreservingShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(
                        Codec.STRING.optionalFieldOf("group", "")
                                .forGetter(recipe -> recipe.group),
                        CraftingBookCategory.CODEC.fieldOf("category")
                                .orElse(CraftingBookCategory.MISC)
                                .forGetter(recipe -> recipe.category),
                        Ingredient.CODEC_NONEMPTY.fieldOf("base")
                                .forGetter(recipe -> recipe.base),
                        Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients")
                                .flatXmap(ComponentPreservingShapelessRecipe::validateAdditions, DataResult::success)
                                .forGetter(recipe -> recipe.additions),
                        ItemStack.STRICT_CODEC.fieldOf("result")
                                .forGetter(recipe -> recipe.result)
                ).apply(instance, ComponentPreservingShapelessRecipe::new)
        );

        private static final StreamCodec<RegistryFriendlyByteBuf, ComponentPreservingShapelessRecipe> STREAM_CODEC =
                StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        @Override
        public MapCodec<ComponentPreservingShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ComponentPreservingShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * Reads fields in exactly the order toNetwork writes them. The addition count is checked
         * again here, and an out-of-range value throws instead of producing a recipe.
         */
        private static ComponentPreservingShapelessRecipe fromNetwork(RegistryFriendlyByteBuf buffer) {
            String group = buffer.readUtf();
            CraftingBookCategory category = buffer.readEnum(CraftingBookCategory.class);
            Ingredient base = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
            int additionCount = buffer.readVarInt();
            if (additionCount < 1 || additionCount > MAX_ADDITIONS) {
                throw new IllegalArgumentException("Invalid component-preserving recipe addition count: " + additionCount);
            }

            List<Ingredient> additions = new ArrayList<>(additionCount);
            for (int i = 0; i < additionCount; i++) {
                additions.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
            }
            ItemStack result = ItemStack.STREAM_CODEC.decode(buffer);
            return new ComponentPreservingShapelessRecipe(group, category, base, additions, result);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buffer, ComponentPreservingShapelessRecipe recipe) {
            buffer.writeUtf(recipe.group);
            buffer.writeEnum(recipe.category);
            Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.base);
            // The count is written before the additions so that fromNetwork knows how many
            // ingredients to decode.
            buffer.writeVarInt(recipe.additions.size());
            for (Ingredient addition : recipe.additions) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, addition);
            }
            ItemStack.STREAM_CODEC.encode(buffer, recipe.result);
        }
    }
}
