package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's CreativeModeTab, not the class: a tab of the creative inventory.
 */
public class CreativeModeTab {
}
