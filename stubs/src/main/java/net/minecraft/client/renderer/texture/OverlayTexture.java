package net.minecraft.client.renderer.texture;

/**
 * Stand-in for Minecraft's OverlayTexture, not the class: packed overlay coordinates (u in the low
 * 16 bits, v in the high 16 bits).
 */
public final class OverlayTexture {
    /** No hurt flash and no white flash: u 0, v 10. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
