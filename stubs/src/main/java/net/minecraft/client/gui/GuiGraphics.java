package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GuiGraphics, not the class: draws the GUI in GUI-scaled pixels. It draws
 * nothing; each rectangle filled, item and text drawn is kept in a list a check can read.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final List<Fill> fills = new ArrayList<>();
    private final List<ItemDraw> items = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiHeight() {
        return this.minecraft.getWindow().getGuiScaledHeight();
    }

    /** Fills the rectangle between the corners with an ARGB colour (corners in either order). */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** Draws an item's 16x16 icon with its top-left corner here. */
    public void renderItem(ItemStack stack, int x, int y) {
        this.items.add(new ItemDraw(stack, x, y));
    }

    /** Draws a line of text with its top-left corner here; answers the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color) {
        this.texts.add(text.getString());
        return x + text.getString().length() * 6;
    }

    public List<Fill> fills() {
        return this.fills;
    }

    public List<ItemDraw> items() {
        return this.items;
    }

    /** The text drawn, line by line. */
    public List<String> texts() {
        return this.texts;
    }

    /** A filled rectangle, from (x1, y1) inclusive to (x2, y2) exclusive. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** An item icon drawn at (x, y). */
    public record ItemDraw(ItemStack stack, int x, int y) {
    }
}
