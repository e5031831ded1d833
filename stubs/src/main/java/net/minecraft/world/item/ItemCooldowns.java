package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's ItemCooldowns, not the class: the items a player may not use for a
 * while, counted in the player's own ticks.
 */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        Integer end = this.endTicks.get(item);
        return end != null && end > this.tickCount;
    }

    public void addCooldown(Item item, int ticks) {
        this.endTicks.put(item, this.tickCount + ticks);
    }

    /** One tick of the owner: cooldowns that ended are dropped. */
    public void tick() {
        this.tickCount++;
        this.endTicks.values().removeIf(end -> end <= this.tickCount);
    }
}
