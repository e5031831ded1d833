/*
 * Renders the foldpage bug through GeckoLib, loading its geometry, texture and animation from the
 * default asset paths for its id, casting a 0.36-block shadow and drawing an extra glow layer from
 * a separate glowing texture.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.FoldpageBug;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FoldpageBugRenderer extends GeoEntityRenderer<FoldpageBug> {
    public FoldpageBugRenderer(EntityRendererProvider.Context context) {
        // The true argument lets the head bone turn toward where the entity looks.
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("foldpage_bug"), true));
        this.shadowRadius = 0.36F;
        this.addRenderLayer(new EchoGlowLayer<>(this,
                UnknownEchoes.id("textures/entity/foldpage_bug_glowing.png")));
    }
}
