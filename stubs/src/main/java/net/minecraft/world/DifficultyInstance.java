package net.minecraft.world;

/**
 * Stand-in for Minecraft's DifficultyInstance, not the class: how hard the game is at a place. The
 * stand-in's server has no difficulty setting and the mod only hands this on to finalizeSpawn, so
 * it holds nothing.
 */
public final class DifficultyInstance {
}
