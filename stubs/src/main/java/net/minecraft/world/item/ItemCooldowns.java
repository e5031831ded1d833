package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's ItemCooldowns, not the class: a player's cooldowns, one per item, that
 * run out as the player ticks.
 */
public class ItemCooldowns {
    /** The tick at which each item's cooldown ends. */
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        Integer end = this.endTicks.get(item);
        return end != null && end > this.tickCount;
    }

    /** Starts (or restarts) the item's cooldown for the given ticks. */
    public void addCooldown(Item item, int ticks) {
        this.endTicks.put(item, this.tickCount + ticks);
    }

    /** One tick of the player: cooldowns that ran out are dropped. */
    public void tick() {
        this.tickCount++;
        this.endTicks.values().removeIf(end -> end <= this.tickCount);
    }
}
