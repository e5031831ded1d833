/*
 * Renders the silent walker through GeckoLib from the default asset paths for its id, casting a
 * 0.7-block shadow and drawing a glow layer whose texture is named by an explicit namespace and
 * path.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.SilentWalker;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SilentWalkerRenderer extends GeoEntityRenderer<SilentWalker> {
    public SilentWalkerRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("silent_walker"), true));
        this.shadowRadius = 0.7F;
        this.addRenderLayer(new EchoGlowLayer<>(this,
                ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/silent_walker_glowing.png")));
    }
}
