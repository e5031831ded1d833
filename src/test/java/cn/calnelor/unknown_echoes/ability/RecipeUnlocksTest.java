package cn.calnelor.unknown_echoes.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Recipe unlocks as the player's tick runs them after an item is picked up.
 */
class RecipeUnlocksTest {
    @Test
    void pickingUpAGroupsKeyItemUnlocksItsRecipesOnce() {
        ExampleBoot boot = ExampleBoot.boot();
        // Every recipe file shipped for the groups loads.
        assertEquals(List.of(), boot.recipes.getErrors());
        ServerPlayer player = boot.login("Crafter");
        player.getInventory().add(new ItemStack(ModItems.ECHO_SHARD.get(), 3));
        boot.tick(1);

        // The shard opens two groups in one pass: the basics, and the cuisines any of whose items is enough.
        Set<String> keys = EchoAbilityManager.getData(player).getActivatedMechanisms();
        assertEquals(Set.of("recipe_unlock:echo_basics", "recipe_unlock:three_realm_cuisine"), keys);
        assertTrue(player.getRecipeBook().contains(UnknownEchoes.id("echo_metal_ingot")));
        assertTrue(player.getRecipeBook().contains(UnknownEchoes.id("interlayer_provision_pie")));
        assertTrue(player.getRecipeBook().contains(UnknownEchoes.id("echo_rune_bricks")));
        // The explorer set also needs echo fiber.
        assertFalse(player.getRecipeBook().contains(UnknownEchoes.id("explorer_helmet")));

        // Once recorded, the group is never tested again, even when the item is gone.
        player.getInventory().items.clear();
        boot.tick(5);
        assertEquals(2, keys.size());
        assertTrue(player.getRecipeBook().contains(UnknownEchoes.id("echo_metal_ingot")));
    }

    @Test
    void aGroupWithAnUnloadedRecipeStaysPendingAndALegacyGroupKeyCoversItsGroups() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Cook");
        EchoAbilityManager.activateMechanism(player, "recipe_unlock:woodworking");
        // region_boss_core_recovery's id names no recipe; wood_echo is covered by the old woodworking key.
        player.getInventory().add(new ItemStack(ModItems.TIDE_CORE.get()));
        player.getInventory().add(new ItemStack(ModItems.ECHO_LOG.get()));
        boot.tick(1);

        assertEquals(Set.of("recipe_unlock:woodworking"), EchoAbilityManager.getData(player).getActivatedMechanisms());
        assertFalse(player.getRecipeBook().contains(UnknownEchoes.id("echo_planks")));

        // The full check at login restores the recipes of groups already unlocked.
        RecipeUnlocks.checkAndUnlock(player);
        assertTrue(player.getRecipeBook().contains(UnknownEchoes.id("echo_planks")));
        assertEquals(1, EchoAbilityManager.getData(player).getActivatedMechanisms().size());
    }
}
