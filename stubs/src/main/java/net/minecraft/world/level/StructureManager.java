package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's StructureManager, not the class: what world generation knows of the
 * structures around; structure pieces receive it while they build.
 */
public class StructureManager {
}
