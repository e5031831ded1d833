/*
 * Sets up the GeckoLib renderer for the AshScribe boss from the ash_scribe asset id, with a wide
 * 1.2 shadow and an EchoGlowLayer drawing the ash_scribe_glowing texture.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.boss.AshScribe;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AshScribeRenderer extends GeoEntityRenderer<AshScribe> {
    public AshScribeRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("ash_scribe"), true));
        this.shadowRadius = 1.2F;
        // Scale 1.0 keeps the model at its authored size.
        this.withScale(1.0F);
        this.addRenderLayer(new EchoGlowLayer<>(this, UnknownEchoes.id("textures/entity/ash_scribe_glowing.png")));
    }
}
