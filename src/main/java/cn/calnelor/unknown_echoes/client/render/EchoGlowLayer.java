/*
 * Adds a GeckoLib render layer that renders the already baked model a second time with another
 * texture. It reuses the same pose stack and overlay but ignores the packed light it is given.
 */
package cn.calnelor.unknown_echoes.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws the model a second time with its glowing texture, full-bright, so the glowing parts stay
 * lit in the dark.
 */
public class EchoGlowLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    /** Block and sky light both at 15. */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private final ResourceLocation glowTexture;

    public EchoGlowLayer(GeoRenderer<T> renderer, ResourceLocation glowTexture) {
        super(renderer);
        this.glowTexture = glowTexture;
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType,
                       MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // RenderType.eyes blends additively and does not use the world's lighting, so the dark
        // parts of the glow texture leave the base pass showing through.
        RenderType glow = RenderType.eyes(this.glowTexture);
        // reRender draws the whole baked model again into the glow buffer. The last argument is an
        // ARGB colour, and 0xFFFFFFFF leaves the texture untinted.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow, bufferSource.getBuffer(glow),
                partialTick, FULL_BRIGHT, packedOverlay, 0xFFFFFFFF);
    }
}
