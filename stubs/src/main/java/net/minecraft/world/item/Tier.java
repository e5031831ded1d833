package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's Tier, not the class: the material grade of a tool.
 */
public interface Tier {
}
