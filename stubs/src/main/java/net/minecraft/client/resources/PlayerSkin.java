package net.minecraft.client.resources;

/**
 * Stand-in for Minecraft's PlayerSkin, not the class: here only the two player model shapes, each
 * drawn by its own player renderer.
 */
public final class PlayerSkin {
    private PlayerSkin() {
    }

    /** Slim arms or wide arms. */
    public enum Model {
        SLIM,
        WIDE
    }
}
