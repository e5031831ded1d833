package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's MobSpawnType, not the class: why a mob came into the world.
 */
public enum MobSpawnType {
    /** Summoned by something in the world, such as an altar. */
    TRIGGERED
}
