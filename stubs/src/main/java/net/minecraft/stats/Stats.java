package net.minecraft.stats;

import net.minecraft.world.item.Item;

/**
 * Stand-in for Minecraft's Stats, not the class: the vanilla statistic types the mod awards.
 */
public final class Stats {
    /** How often each item was used. */
    public static final StatType<Item> ITEM_USED = new StatType<>("used");

    private Stats() {
    }
}
