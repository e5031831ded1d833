package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's PlayerRenderer, not the class: draws a player, slim-armed or wide. The
 * stand-in has no player body to draw: it turns the pose to the player's yaw and runs the render
 * layers mods added, at the player's age (ticks plus the frame's part of one), with the limbs at
 * rest.
 */
public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final boolean slim;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
        super(context);
        this.slim = useSlimModel;
    }

    public final boolean addLayer(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) {
        return this.layers.add(layer);
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        for (RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer : this.layers) {
            layer.render(poseStack, bufferSource, packedLight, player, 0.0F, 0.0F, partialTick,
                    player.tickCount + partialTick, 0.0F, player.getXRot());
        }
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return ResourceLocation.withDefaultNamespace("textures/entity/player/" + (this.slim ? "slim" : "wide") + "/steve.png");
    }
}
