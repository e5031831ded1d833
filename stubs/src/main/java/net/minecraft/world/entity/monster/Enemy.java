package net.minecraft.world.entity.monster;

/**
 * Stand-in for Minecraft's Enemy, not the class: marks a creature that is hostile to players.
 */
public interface Enemy {
}
