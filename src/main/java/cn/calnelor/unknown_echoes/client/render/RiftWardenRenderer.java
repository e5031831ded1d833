/*
 * Renders the rift warden boss through GeckoLib at 1.17 times model size, with a two-block shadow
 * and two extra layers: a glow layer and an attack energy layer configured with colour,
 * integer-list and float tables. preRender lifts the model by a fixed offset before GeckoLib
 * applies its own transforms.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RiftWardenRenderer extends GeoEntityRenderer<RiftWarden> {
    /**
     * Vertical lift in blocks applied in preRender.
     */
    private static final double MODEL_Y_OFFSET = 0.0953D;
    /**
     * The energy layer receives three parallel tables of seven entries each; index 0 pairs black
     * with an empty integer list and a factor of 1.00, so these arrays must stay the same length.
     */
    private static final int[] RIFT_COLORS = {
            0x000000,
            0x6BE0F2,
            0x4FA8E8,
            0x3D7FD6,
            0x5FC4EA,
            0x74E8E0,
            0x2F5FC0
    };

    public RiftWardenRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("rift_warden"), true));
        this.shadowRadius = 2.0F;
        // Scales the model itself; shadowRadius is set separately and does not follow this scale.
        this.withScale(1.17F);
        this.addRenderLayer(new EchoGlowLayer<>(this,
                ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/rift_warden_glowing.png")));
        this.addRenderLayer(new BossAttackEnergyLayer<>(this,
                UnknownEchoes.id("textures/entity/rift_warden_glowing.png"),
                RIFT_COLORS,
                new int[][]{
                        new int[0],
                        {14, 18},
                        {21, 27},
                        {31},
                        {28, 35},
                        {17, 21},
                        {12, 24, 36, 40, 46}
                },
                new float[]{1.00F, 1.80F, 0.85F, 0.65F, 1.15F, 2.25F, 1.45F}));
    }

    @Override
    public void preRender(PoseStack poseStack, RiftWarden animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // The offset is added only on the main pass, so layer re-renders sharing this pose stack
        // do not lift the model a second time.
        if (!isReRender) {
            poseStack.translate(0.0D, MODEL_Y_OFFSET, 0.0D);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
