package net.minecraft.client.renderer.blockentity;

/**
 * Stand-in for Minecraft's BlockEntityRendererProvider, not the class: makes a block entity's
 * renderer when renderers are (re)built.
 */
@FunctionalInterface
public interface BlockEntityRendererProvider<T> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is given when it is made; the stand-in's renderers need nothing from it. */
    class Context {
    }
}
