package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's TooltipFlag, not the class: how much a tooltip shows.
 */
public interface TooltipFlag {
}
