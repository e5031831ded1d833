package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityRenderer, not the class: draws one kind of entity each frame.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** Radius in blocks of the shadow under the entity. */
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Draws the entity at the pose stack's origin (the entity's position relative to the camera). */
    public abstract void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight);

    public abstract ResourceLocation getTextureLocation(T entity);
}
