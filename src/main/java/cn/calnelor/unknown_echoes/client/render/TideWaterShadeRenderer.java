/*
 * Draws the tide water shade mob with a GeckoLib model looked up by the "tide_water_shade" id. It
 * casts a small 0.3-block shadow and always uses a translucent entity render type, so the
 * texture's alpha is blended.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.TideWaterShade;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TideWaterShadeRenderer extends GeoEntityRenderer<TideWaterShade> {

    public TideWaterShadeRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("tide_water_shade"), true));
        this.shadowRadius = 0.3F;
    }

    @Override
    public RenderType getRenderType(TideWaterShade animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The buffer source and partial tick are ignored: every frame gets the same translucent
        // type, built from whatever texture the model supplies.
        return RenderType.entityTranslucent(texture);
    }
}
