/*
 * Loads the component-preserving shapeless recipe from JSON through RecipeManager.load, the same
 * path data loading uses. It then checks matching, result assembly, how many additions a recipe
 * may have, and the network stream codec. The UPGRADE recipe turns an echo shard base plus dust
 * and fiber into an echo core with a maximum damage of 1000. Helpers build a worn shard that
 * carries an artifact id and a padded 3 by 3 crafting grid. The server is booted once for the
 * whole class to supply the level that matches needs.
 */
package cn.calnelor.unknown_echoes.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModRecipeSerializers;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The component-preserving recipe, read from JSON through its registered serializer, as the
 * game's data loading does.
 */
class ComponentPreservingShapelessRecipeTest {
    /**
     * The additions test derives variants by exact string replacement, so the ingredients array
     * text must stay exactly as written.
     */
    private static final String UPGRADE = """
            {"type": "unknown_echoes:component_preserving_shapeless",
             "base": {"item": "unknown_echoes:echo_shard"},
             "ingredients": [{"item": "unknown_echoes:echo_dust"}, {"item": "unknown_echoes:echo_fiber"}],
             "result": {"id": "unknown_echoes:echo_core", "components": {"minecraft:max_damage": 1000, "minecraft:max_stack_size": 1}}}""";

    private static ExampleBoot boot;

    @BeforeAll
    static void start() {
        boot = ExampleBoot.boot();
    }

    /**
     * A new RecipeManager is used for each load. getOrThrow fails the test on any parse error, and
     * the cast expects the registered serializer to produce this recipe class.
     */
    private static ComponentPreservingShapelessRecipe load(String json) {
        RecipeManager manager = new RecipeManager();
        return (ComponentPreservingShapelessRecipe) manager.load(UnknownEchoes.id("upgrade"), JsonParser.parseString(json))
                .getOrThrow().value();
    }

    /**
     * Maximum damage 250 lets wear be given as a fraction. The artifact id is a component the
     * result is expected to keep.
     */
    private static ItemStack wornShard(int damage) {
        ItemStack shard = new ItemStack(ModItems.ECHO_SHARD.get());
        shard.set(DataComponents.MAX_DAMAGE, 250);
        shard.set(DataComponents.DAMAGE, damage);
        shard.set(ModDataComponents.ARTIFACT_ID.get(), "storm_compass");
        return shard;
    }

    /**
     * Pads to nine by inserting empty stacks at index 1, so the first stack stays in slot 0 and
     * the rest end up last. For example, (a, b, c) becomes a, six empties, b, c.
     */
    private static CraftingInput grid(ItemStack... stacks) {
        List<ItemStack> items = new ArrayList<>(List.of(stacks));
        while (items.size() < 9) {
            items.add(1, ItemStack.EMPTY);
        }
        return CraftingInput.of(3, 3, items);
    }

    @Test
    void craftsTheBaseIntoTheResultKeepingItsComponentsAndProportionalWear() {
        ComponentPreservingShapelessRecipe recipe = load(UPGRADE);
        assertSame(ModRecipeSerializers.COMPONENT_PRESERVING_SHAPELESS.get(), recipe.getSerializer());
        // The fiber goes in slot 0 and the base in slot 7, which shows that matching ignores
        // position.
        CraftingInput input = grid(new ItemStack(ModItems.ECHO_FIBER.get()), wornShard(50), new ItemStack(ModItems.ECHO_DUST.get()));

        assertTrue(recipe.matches(input, boot.overworld()));
        ItemStack result = recipe.assemble(input, HolderLookup.Provider.builtIn());
        assertSame(ModItems.ECHO_CORE.get(), result.getItem());
        assertEquals("storm_compass", result.get(ModDataComponents.ARTIFACT_ID.get()));
        assertEquals(1000, result.getMaxDamage());
        // The shard is 50 of 250 worn, which is 0.2, and 0.2 of the core's 1000 gives damage 200.
        assertEquals(200, result.getDamageValue());
    }

    @Test
    void aGridWithAnExtraOrMissingStackDoesNotMatch() {
        ComponentPreservingShapelessRecipe recipe = load(UPGRADE);
        ItemStack dust = new ItemStack(ModItems.ECHO_DUST.get());
        ItemStack fiber = new ItemStack(ModItems.ECHO_FIBER.get());

        // Four stacks and two stacks both fail, since exactly the base plus two additions is
        // needed.
        assertFalse(recipe.matches(grid(wornShard(0), dust, fiber, dust.copy()), boot.overworld()));
        assertFalse(recipe.matches(grid(wornShard(0), dust), boot.overworld()));
        // The right count with a wrong item has no one-to-one assignment.
        assertFalse(recipe.matches(grid(wornShard(0), dust, dust.copy()), boot.overworld()));
    }

    @Test
    void aFullyWornBaseKeepsOnePointOfDurability() {
        ComponentPreservingShapelessRecipe recipe = load(UPGRADE);
        CraftingInput input = grid(wornShard(250), new ItemStack(ModItems.ECHO_DUST.get()), new ItemStack(ModItems.ECHO_FIBER.get()));

        // Full wear of 250 of 250 would scale to 1000, which equals the maximum, but the result is
        // held at 999.
        assertEquals(999, recipe.assemble(input, HolderLookup.Provider.builtIn()).getDamageValue());
    }

    @Test
    void additionsMustNumberOneToEight() {
        RecipeManager manager = new RecipeManager();
        // none empties the additions array. nine replaces the fiber with eight copies, which with
        // the dust makes nine additions. Both loads must report an error.
        String none = UPGRADE.replace("[{\"item\": \"unknown_echoes:echo_dust\"}, {\"item\": \"unknown_echoes:echo_fiber\"}]", "[]");
        String nine = UPGRADE.replace("{\"item\": \"unknown_echoes:echo_fiber\"}", String.join(", ", Collections.nCopies(8, "{\"item\": \"unknown_echoes:echo_fiber\"}")));

        assertTrue(manager.load(UnknownEchoes.id("none"), JsonParser.parseString(none)).error().isPresent());
        assertTrue(manager.load(UnknownEchoes.id("nine"), JsonParser.parseString(nine)).error().isPresent());
    }

    @Test
    void theNetworkCodecRoundTripsAndRejectsABadAdditionCount() {
        ComponentPreservingShapelessRecipe recipe = load(UPGRADE);
        var codec = ModRecipeSerializers.COMPONENT_PRESERVING_SHAPELESS.get().streamCodec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), HolderLookup.Provider.builtIn());
        // Encoding and decoding must give a recipe that assembles the same damage of 200 as the
        // original.
        codec.encode(buffer, recipe);
        ComponentPreservingShapelessRecipe copy = codec.decode(buffer);
        CraftingInput input = grid(wornShard(50), new ItemStack(ModItems.ECHO_DUST.get()), new ItemStack(ModItems.ECHO_FIBER.get()));
        assertEquals(200, copy.assemble(input, HolderLookup.Provider.builtIn()).getDamageValue());

        // The fields are written by hand in the order the test expects the decoder to read them: a
        // string, the category, one ingredient, and then an addition count of nine. Decoding must
        // throw, with IllegalArgumentException as the thrown type.
        RegistryFriendlyByteBuf bad = new RegistryFriendlyByteBuf(Unpooled.buffer(), HolderLookup.Provider.builtIn());
        bad.writeUtf("");
        bad.writeEnum(recipe.category());
        Ingredient.CONTENTS_STREAM_CODEC.encode(bad, recipe.getIngredients().getFirst());
        bad.writeVarInt(9);
        assertInstanceOf(IllegalArgumentException.class, assertThrows(RuntimeException.class, () -> codec.decode(bad)));
    }
}
