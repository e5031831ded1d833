package net.minecraft.client.gui.screens;

/**
 * Stand-in for Minecraft's Screen, not the class: a menu open over the game.
 */
public abstract class Screen {
    /** Whether the game pauses while this screen is open. */
    public boolean isPauseScreen() {
        return true;
    }
}
