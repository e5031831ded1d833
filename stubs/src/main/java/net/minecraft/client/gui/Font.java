package net.minecraft.client.gui;

/**
 * Stand-in for Minecraft's Font, not the class: the GUI's text font, whose lines are 9 pixels high.
 */
public class Font {
    public final int lineHeight = 9;
}
