package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's Entity, not the class: the base of everything that lives in a level.
 */
public abstract class Entity {
}
