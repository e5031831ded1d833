package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's BlockEntityRenderDispatcher, not the class: the client's renderer of
 * each block entity type (made from the providers registered for them), and the drawing of one
 * block entity when the camera is within its renderer's view distance. The stand-in's blocks give
 * no light of their own, so block entities are drawn at full light.
 */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final Camera camera;

    public BlockEntityRenderDispatcher(Camera camera) {
        this.camera = camera;
    }

    /** Makes the renderer of a block entity type from its provider (replacing an earlier one). */
    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        this.renderers.put(type, provider.create(new BlockEntityRendererProvider.Context()));
    }

    /** The block entity's renderer, or null when its type has none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.getType());
    }

    /** Draws the block entity at the pose stack's origin, if it has a renderer and is in view. */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        double viewDistance = renderer == null ? 0.0D : renderer.getViewDistance();
        if (Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(this.camera.getPosition()) < viewDistance * viewDistance) {
            renderer.render(blockEntity, partialTick, poseStack, bufferSource, 0x00F000F0, OverlayTexture.NO_OVERLAY);
        }
    }
}
