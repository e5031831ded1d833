package com.mojang.blaze3d.platform;

/**
 * Stand-in for Mojang's Window, not the class: the game window's size in pixels and its GUI scale.
 */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** The width in GUI pixels: the window width over the GUI scale, rounded up. */
    public int getGuiScaledWidth() {
        return (this.width + this.guiScale - 1) / this.guiScale;
    }

    public int getGuiScaledHeight() {
        return (this.height + this.guiScale - 1) / this.guiScale;
    }
}
