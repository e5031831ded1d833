package net.minecraft;

/**
 * Stand-in for Minecraft's ChatFormatting, not the class: the text colours the mod uses.
 */
public enum ChatFormatting {
    DARK_AQUA,
    DARK_GRAY,
    GRAY,
    AQUA,
    LIGHT_PURPLE
}
