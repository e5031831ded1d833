package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's MobSpawnType, not the class: why a mob is being spawned. The mod
 * spawns its bosses as triggered by a player's action.
 */
public enum MobSpawnType {
    TRIGGERED
}
