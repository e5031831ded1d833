/*
 * Builds the GeckoLib renderer for AnchorShellBeast from the anchor_shell_beast asset id and
 * stacks an EchoGlowLayer using the matching _glowing texture over the base model.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.mob.AnchorShellBeast;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AnchorShellBeastRenderer extends GeoEntityRenderer<AnchorShellBeast> {
    public AnchorShellBeastRenderer(EntityRendererProvider.Context context) {
        // The true flag lets the model turn its head bone toward where the entity looks.
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("anchor_shell_beast"), true));
        this.shadowRadius = 0.68F;
        this.addRenderLayer(new EchoGlowLayer<>(this,
                UnknownEchoes.id("textures/entity/anchor_shell_beast_glowing.png")));
    }
}
