package net.minecraft.world;

/**
 * Stand-in for Minecraft's DifficultyInstance, not the class: the difficulty at a place, handed
 * to a mob being spawned there. The stand-in has no difficulty settings, so it carries nothing.
 */
public class DifficultyInstance {
}
