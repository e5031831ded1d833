package net.minecraft.client;

/**
 * Stand-in for Minecraft's Options, not the class: the client's settings.
 */
public class Options {
    /** True while the player has hidden the HUD. */
    public boolean hideGui;
}
