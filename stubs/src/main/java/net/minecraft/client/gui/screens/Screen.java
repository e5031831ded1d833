package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screen, not the class: a menu open over the game, with a title and the
 * buttons its init adds. Opening it (Minecraft.setScreen) sizes it and runs init.
 */
public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen to the GUI-scaled window and builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /** Adds the screen's widgets; the plain screen has none. */
    protected void init() {
    }

    protected void rebuildWidgets() {
        this.children.clear();
        init();
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    /** The screen's widgets, in the order they were added. */
    public List<Button> children() {
        return Collections.unmodifiableList(this.children);
    }

    /** Draws the screen; the plain screen draws only its title. */
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawString(this.font, this.title, 8, 8, 0xFFFFFF);
    }

    /** One client tick while the screen is open; the plain screen does nothing. */
    public void tick() {
    }

    /** The screen was closed or replaced; the plain screen does nothing. */
    public void removed() {
    }

    /** Whether the game pauses while this screen is open. */
    public boolean isPauseScreen() {
        return true;
    }
}
