package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's Level, not the class: a world with its blocks, entities and time.
 */
public abstract class Level {
}
