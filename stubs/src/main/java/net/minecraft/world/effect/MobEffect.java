package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft's MobEffect, not the class: a kind of status effect. Most kinds only
 * exist to be held; one that changes its holder when it starts or ends overrides the two hooks.
 */
public class MobEffect {
    /** Called when an instance of this effect is added to an entity that did not have it. */
    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }

    /** Called when an instance of this effect is removed from an entity or runs out. */
    public void onEffectRemoved(LivingEntity entity, int amplifier) {
    }
}
