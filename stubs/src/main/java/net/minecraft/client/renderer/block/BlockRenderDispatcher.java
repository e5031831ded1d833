package net.minecraft.client.renderer.block;

/**
 * Stand-in for Minecraft's BlockRenderDispatcher, not the class: the client's block drawing, here
 * only the owner of the model renderer.
 */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return this.modelRenderer;
    }
}
