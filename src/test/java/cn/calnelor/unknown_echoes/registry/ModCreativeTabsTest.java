/*
 * Builds the three creative tabs' contents the way the client does when the inventory opens. It
 * then checks the item order at the start and end of each tab, each tab's item count, the
 * equipment tab's icon, and where the tabs sit relative to each other and to the vanilla combat
 * tab.
 */
package cn.calnelor.unknown_echoes.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.calnelor.unknown_echoes.example.ExampleBoot;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The mod's three creative tabs, built as the client builds them when the inventory opens.
 */
class ModCreativeTabsTest {
    /**
     * Display items are reduced to Item, so counts and components play no part in the comparisons.
     */
    private static List<Item> build(CreativeModeTab tab) {
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void theTabsListTheirItemsInOrderOneAfterAnother() {
        ExampleBoot.boot();
        List<Item> main = build(ModCreativeTabs.UNKNOWN_ECHOES_TAB.get());
        List<Item> equipment = build(ModCreativeTabs.EQUIPMENT_TAB.get());
        List<Item> eggs = build(ModCreativeTabs.SPAWN_EGGS_TAB.get());

        assertEquals(List.of(ModItems.ECHO_SHARD.get(), ModItems.ECHO_CORE.get(), ModItems.ECHO_DUST.get()), main.subList(0, 3));
        // The stairs, slab and wall must come directly after the bricks, and a missing bricks
        // entry makes subList throw.
        int bricks = main.indexOf(ModItems.ECHO_STONE_BRICKS.get());
        assertEquals(List.of(ModItems.ECHO_STONE_BRICK_STAIRS.get(), ModItems.ECHO_STONE_BRICK_SLAB.get(),
                ModItems.ECHO_STONE_BRICK_WALL.get()), main.subList(bricks + 1, bricks + 4));
        assertEquals(List.of(ModItems.ECHO_BROADSWORD.get(), ModItems.ECHO_BATTLEAXE.get(), ModItems.ECHO_LONGBOW.get()), equipment.subList(0, 3));
        assertEquals(ModItems.WORLD_ECHO_WINGS.get(), equipment.getLast());
        assertEquals(ModItems.ECHO_WANDERER_SPAWN_EGG.get(), eggs.getFirst());
        // Adding or removing any item in a tab changes these totals.
        assertEquals(List.of(345, 87, 48), List.of(main.size(), equipment.size(), eggs.size()));

        assertEquals(ModItems.ECHO_OATHBLADE.get(), ModCreativeTabs.EQUIPMENT_TAB.get().getIconItem().getItem());
        // The equipment tab sits after the main tab, and the spawn egg tab sits after equipment
        // and before vanilla combat.
        assertEquals(List.of(ModCreativeTabs.UNKNOWN_ECHOES_TAB.getKey()), ModCreativeTabs.EQUIPMENT_TAB.get().tabsAfter());
        assertEquals(List.of(ModCreativeTabs.EQUIPMENT_TAB.getKey()), ModCreativeTabs.SPAWN_EGGS_TAB.get().tabsAfter());
        assertEquals(List.of(CreativeModeTabs.COMBAT), ModCreativeTabs.SPAWN_EGGS_TAB.get().tabsBefore());
    }
}
