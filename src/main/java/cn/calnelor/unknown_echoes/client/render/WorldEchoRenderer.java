/*
 * Draws the world echo boss from its GeckoLib model at 1.18 scale, with a wide shadow, a glow
 * layer and the attack-swirl layer. Before the main pass of each frame it raises the model by a
 * fixed anchor plus idle hover, and during a synced attack by up to a further 0.55 blocks. That
 * extra lift fades in over the attack's opening ticks and out over its closing ticks.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WorldEchoRenderer extends GeoEntityRenderer<WorldEcho> {

    private static final float MODEL_SCALE = 1.18F;
    private static final double BODY_REST_Y = -25.0528D;
    private static final double BODY_ANCHOR = 1.8476439178705217D;
    private static final double IDLE_HOVER_BLOCKS = 0.65D;
    /**
     * Constant lift of about 2.50 blocks. At the peak of an attack the total reaches about 3.05.
     */
    private static final double MODEL_Y_OFFSET = BODY_ANCHOR + IDLE_HOVER_BLOCKS;
    private static final double ATTACK_HOVER_BLOCKS = 0.55D;
    private static final float HOVER_FADE_TICKS = 6.0F;

    public WorldEchoRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(UnknownEchoes.id("world_echo"), true));
        this.withScale(MODEL_SCALE);
        this.shadowRadius = 4.64F;
        addRenderLayer(new EchoGlowLayer<>(this, ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/world_echo_glowing.png")));
        addRenderLayer(new WorldEchoAttackLayer(this, ResourceLocation.fromNamespaceAndPath("unknown_echoes", "textures/entity/world_echo_attack.png")));
    }

    @Override
    public void preRender(PoseStack poseStack, WorldEcho animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // Only the first pass translates, because layer reRender passes reuse the already-lifted
        // stack.
        if (!isReRender) {
            poseStack.translate(0.0D, MODEL_Y_OFFSET + attackHover(animatable, partialTick), 0.0D);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }

    /**
     * Returns the extra attack lift in blocks, read from the same synced attack state the attack
     * layer uses.
     */
    private static double attackHover(WorldEcho worldEcho, float partialTick) {
        int duration = worldEcho.getSyncedAttackDuration();
        if (worldEcho.getSyncedAttackMode() == WorldEcho.AttackMode.NONE || duration <= 0) {
            return 0.0D;
        }
        float age = Math.min(duration, worldEcho.getSyncedAttackAge() + partialTick);
        // Caps the fade at half the duration so the fade-in and fade-out windows never overlap. A
        // duration of 8 gives a fade of 4.
        float fade = Math.min(HOVER_FADE_TICKS, duration * 0.5F);
        // Ramps linearly with the distance to the nearer end of the attack. For example, with
        // duration 40 and fade 6, age 3 gives a weight of 0.5 and a lift of 0.275 blocks.
        float weight = fade <= 0.0F ? 1.0F
                : Math.min(1.0F, Math.min(age, duration - age) / fade);
        return ATTACK_HOVER_BLOCKS * Math.max(0.0F, weight);
    }
}
