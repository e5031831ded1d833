package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's SpawnGroupData, not the class: what mobs spawned together share. The
 * mod passes none.
 */
public interface SpawnGroupData {
}
