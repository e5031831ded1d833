/*
 * Renders BrokenBellGuard through GeckoLib from the broken_bell_guard asset id, with a
 * head-turning model, a 0.8 shadow and an EchoGlowLayer on top.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.BrokenBellGuard;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BrokenBellGuardRenderer extends GeoEntityRenderer<BrokenBellGuard> {
    public BrokenBellGuardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(UnknownEchoes.id("broken_bell_guard"), true));
        this.shadowRadius = 0.8f;
        // The glow texture location is built from an explicit unknown_echoes namespace and path
        // instead of UnknownEchoes.id.
        this.addRenderLayer(new EchoGlowLayer<>(this,
            ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/broken_bell_guard_glowing.png")));
    }
}
