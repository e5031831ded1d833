package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Stand-in for GeckoLib's GeoRenderer, not the class: a renderer of GeckoLib models, which its
 * layers can ask to draw the model again.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    /**
     * Draws the model once more, with another render type, buffer, light or colour, at the current
     * pose (a re-render adds no layers).
     */
    void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                  RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                  int packedOverlay, int colour);
}
