/*
 * Renders the lost traveler through GeckoLib from the default asset paths for its id, with a
 * 0.45-block shadow and a glow layer on top.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.LostTraveler;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LostTravelerRenderer extends GeoEntityRenderer<LostTraveler> {
    public LostTravelerRenderer(EntityRendererProvider.Context context) {
        // Assets are resolved under the "lost_traveler" id's mod namespace via UnknownEchoes.id.
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("lost_traveler"), true));
        this.shadowRadius = 0.45F;
        // The glow texture is named by an explicit namespace and path rather than through
        // UnknownEchoes.id, so renaming the mod id does not change this path.
        this.addRenderLayer(new EchoGlowLayer<>(this,
                ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/lost_traveler_glowing.png")));
    }
}
