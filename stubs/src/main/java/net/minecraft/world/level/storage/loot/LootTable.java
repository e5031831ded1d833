package net.minecraft.world.level.storage.loot;

/**
 * Stand-in for Minecraft's LootTable, not the class: a table that rolls items.
 */
public class LootTable {
}
