package net.minecraft.world.entity.monster;

/**
 * Stand-in for Minecraft's Enemy, not the class: marks the entities hostile to players.
 */
public interface Enemy {
}
