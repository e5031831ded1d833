package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Stand-in for Minecraft's Sensing, not the class: what a mob sees, asked once per entity per
 * tick and kept until the next tick.
 */
public class Sensing {
    private final Mob mob;
    private final Map<Entity, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        this.seen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        return this.seen.computeIfAbsent(entity, this.mob::hasLineOfSight);
    }
}
