package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Stand-in for GeckoLib's GeoEntityRenderer, not the class: draws an entity's GeckoLib model. Each
 * frame it processes the entity's animation controllers, turns the pose to the entity's yaw, runs
 * {@link #preRender} (which applies the renderer's scale on the first pass), submits the model to
 * the buffer of its render type and then runs its layers. The model itself has no geometry; what
 * was submitted is kept by the buffers.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /** Horizontal movement per tick, squared, above which the entity counts as moving. */
    private static final double MOVING_SQR = 1.0E-4D;
    private static final int WHITE = 0xFFFFFFFF;

    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    /** Per entity, its position at the last tick it was drawn, to tell whether it moves. */
    private final Map<T, MotionSample> motion = new WeakHashMap<>();
    private float scaleWidth = 1.0F;
    private float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** Scales the whole model by this factor. */
    public GeoEntityRenderer<T> withScale(float scale) {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        this.renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    /** The render type of the model's first pass; null draws no model (the layers still run). */
    @Nullable
    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
                                    float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Sets up the pose before the model is drawn; on the first pass, applies the scale. */
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                          @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
        if (!isReRender) {
            poseStack.scale(this.scaleWidth, this.scaleHeight, this.scaleWidth);
        }
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        processAnimations(entity);
        BakedGeoModel bakedModel = this.model.getBakedModel(this.model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        int overlay = OverlayTexture.NO_OVERLAY;

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        preRender(poseStack, entity, bakedModel, bufferSource, buffer, false, partialTick, packedLight, overlay, WHITE);
        if (buffer != null) {
            buffer.submitModel(bakedModel, poseStack.last(), packedLight, overlay, WHITE);
        }
        for (GeoRenderLayer<T> layer : this.renderLayers) {
            layer.render(poseStack, entity, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, overlay);
        }
        poseStack.popPose();
    }

    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                         RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                         int packedOverlay, int colour) {
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        buffer.submitModel(model, poseStack.last(), packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Runs each of the entity's animation controllers for this frame. */
    private void processAnimations(T entity) {
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManager();
        boolean moving = isMoving(entity);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(moving);
        }
    }

    /** Whether the entity moved horizontally since the earlier tick it was drawn at. */
    private boolean isMoving(T entity) {
        Vec3 position = entity.position();
        MotionSample last = this.motion.get(entity);
        if (last != null && last.tick() == entity.tickCount) {
            return last.moving();
        }
        boolean moving = false;
        if (last != null) {
            double dx = position.x - last.position().x;
            double dz = position.z - last.position().z;
            double ticks = Math.max(1, entity.tickCount - last.tick());
            moving = dx * dx + dz * dz > MOVING_SQR * ticks * ticks;
        }
        this.motion.put(entity, new MotionSample(entity.tickCount, position, moving));
        return moving;
    }

    private record MotionSample(int tick, Vec3 position, boolean moving) {
    }
}
