package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/**
 * Stand-in for Minecraft's GameRenderer, not the class: the client's renderer, here only the owner
 * of the main camera.
 */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return this.mainCamera;
    }
}
