package net.minecraft.world.level.levelgen.structure;

/**
 * Stand-in for Minecraft's Structure, not the class: a structure that world generation places.
 */
public abstract class Structure {
}
