package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Stand-in for Minecraft's ItemCooldowns, not the class: the items a player may not use again
 * until a tick of the player's level clock.
 */
public class ItemCooldowns {
    private final LongSupplier clock;
    private final Map<Item, Long> endTicks = new HashMap<>();

    public ItemCooldowns(LongSupplier clock) {
        this.clock = clock;
    }

    public boolean isOnCooldown(Item item) {
        Long end = this.endTicks.get(item);
        return end != null && this.clock.getAsLong() < end;
    }

    public void addCooldown(Item item, int ticks) {
        this.endTicks.put(item, this.clock.getAsLong() + ticks);
    }
}
