/*
 * Renders the moss back turtle through GeckoLib from the default asset paths for its id with a
 * 0.5-block shadow, and unlike the other mob renderers here it adds no glow layer.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.MossBackTurtle;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MossBackTurtleRenderer extends GeoEntityRenderer<MossBackTurtle> {
    public MossBackTurtleRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("moss_back_turtle"), true));
        this.shadowRadius = 0.5F;
    }
}
