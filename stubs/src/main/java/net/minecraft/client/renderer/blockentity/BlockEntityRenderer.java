package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's BlockEntityRenderer (with NeoForge's render-box extension), not the
 * class: draws one kind of block entity each frame.
 */
public interface BlockEntityRenderer<T> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);

    /** The box that must be in view for the block entity to be drawn. */
    AABB getRenderBoundingBox(T blockEntity);

    /** Blocks from the camera within which the block entity is drawn. */
    default int getViewDistance() {
        return 64;
    }
}
