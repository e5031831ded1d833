package net.minecraft.world.entity.player;

/**
 * Stand-in for Minecraft's Abilities, not the class: what a player's game mode lets it do.
 */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
