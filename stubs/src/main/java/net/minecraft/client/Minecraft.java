package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;

/**
 * Stand-in for Minecraft's Minecraft, not the class: the client, one per run. It holds the state
 * the client side reads: the local player and level (null until one joins), the open screen, the
 * options, the window, the camera and the model and block renderers.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** 854x480 at GUI scale 2. */
    private final Window window = new Window(854, 480, 2);
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    private Minecraft() {
    }

    /** The client, made on first use. */
    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** True while a screen that pauses the game is open (the stand-in's client plays singleplayer). */
    public boolean isPaused() {
        return this.screen != null && this.screen.isPauseScreen();
    }

    public Window getWindow() {
        return this.window;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }
}
