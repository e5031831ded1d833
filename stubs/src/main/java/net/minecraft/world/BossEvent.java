package net.minecraft.world;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's BossEvent, not the class: a boss bar, with its name, progress, colour,
 * notches and the screen effects it asks for.
 */
public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean createWorldFog;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() {
        return this.name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public BossEvent setDarkenScreen(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }

    public BossEvent setCreateWorldFog(boolean createWorldFog) {
        this.createWorldFog = createWorldFog;
        return this;
    }

    /** The colour of the bar. */
    public enum BossBarColor {
        PURPLE,
        RED,
        WHITE
    }

    /** How the bar is divided. */
    public enum BossBarOverlay {
        NOTCHED_10,
        NOTCHED_20
    }
}
