package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's AttributeModifier, not the class: a change to an attribute, named by
 * its id, with its amount and the way it applies.
 */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** How a modifier applies, in the order AttributeInstance applies them. */
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** The amount times the base (after ADD_VALUE) is added. */
        ADD_MULTIPLIED_BASE,
        /** The running total is multiplied by 1 + amount. */
        ADD_MULTIPLIED_TOTAL
    }
}
