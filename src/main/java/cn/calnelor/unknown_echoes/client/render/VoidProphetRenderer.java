/*
 * Draws the void prophet boss from its GeckoLib model, scaled up slightly, with a 2-block shadow.
 * It stacks two extra render layers on the base model: a glow layer and an attack-energy layer
 * that both use the glowing texture. Before each frame's main pass it lifts the whole model by a
 * small fixed offset, and only the first pass applies it.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VoidProphetRenderer extends GeoEntityRenderer<VoidProphet> {

    /**
     * Vertical lift in blocks, added to the pose stack before the model is drawn, so the model
     * sits slightly higher than the entity position.
     */
    private static final double MODEL_Y_OFFSET = 0.0836D;

    public VoidProphetRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("void_prophet"), true));
        this.shadowRadius = 2.0F;
        this.withScale(1.04F);
        addRenderLayer(new EchoGlowLayer<>(this, ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/void_prophet_glowing.png")));
        // The attack-energy layer gets three tables of seven entries each, and the layer itself
        // decides what they mean. The first row is empty and the colour 0, while the later rows
        // hold one or two integers each.
        addRenderLayer(new BossAttackEnergyLayer<>(
                this,
                UnknownEchoes.id("textures/entity/void_prophet_glowing.png"),
                new int[]{0, 0x7651C9, 0xA15BE8, 0x55327D, 0x8B67BC, 0x9A6ED8, 0xC07AFF},
                new int[][]{
                        new int[0],
                        new int[]{8},
                        new int[]{27},
                        new int[]{18, 33},
                        new int[]{32},
                        new int[]{27},
                        new int[]{38, 42}
                },
                new float[]{1.00F, 1.80F, 1.10F, 0.55F, 0.75F, 1.45F, 0.48F}
        ));
    }

    @Override
    public void preRender(PoseStack poseStack, VoidProphet animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // Layers draw through reRender with the stack that is already shifted. Translating again
        // on those passes would add the offset once more per layer, so the glow and energy passes
        // would float above the body.
        if (!isReRender) {
            poseStack.translate(0.0D, MODEL_Y_OFFSET, 0.0D);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
