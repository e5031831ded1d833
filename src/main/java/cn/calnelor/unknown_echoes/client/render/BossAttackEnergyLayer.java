/*
 * Draws a scrolling energy-swirl copy of a boss's GeckoLib model while the boss reports a visual
 * attack through BossVisualState. Each frame the attack mode picks a color, flow speed and release
 * ticks from the per-mode arrays. Alpha comes from a fade envelope, a sine shimmer and release
 * pulses, scaled by client particle density and camera distance. Near a release tick a second,
 * whitened pass is drawn.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.config.ClientConfig;
import cn.calnelor.unknown_echoes.entity.boss.BossVisualState;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class BossAttackEnergyLayer<T extends LivingEntity & GeoAnimatable & BossVisualState> extends GeoRenderLayer<T> {
    private final ResourceLocation energyTexture;
    /**
     * themeColors and flowSpeeds are indexed by attack mode; a mode past either array's end falls
     * back to white or speed 1.0.
     */
    private final int[] themeColors;
    /** Per attack mode, the attack ticks around which a release pulse peaks. */
    private final int[][] releaseTicks;
    private final float[] flowSpeeds;

    public BossAttackEnergyLayer(GeoRenderer<T> renderer, ResourceLocation energyTexture, int[] themeColors,
                                 int[][] releaseTicks, float[] flowSpeeds) {
        super(renderer);
        this.energyTexture = energyTexture;
        this.themeColors = themeColors;
        this.releaseTicks = releaseTicks;
        this.flowSpeeds = flowSpeeds;
    }

    @Override
    public void render(PoseStack poseStack, T boss, BakedGeoModel bakedModel, @Nullable RenderType renderType,
                       MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        int mode = boss.visualAttackMode();
        int duration = boss.visualAttackDuration();
        // Nothing is drawn for a non-positive mode or duration, an invisible boss, or when boss
        // particles are disabled in the client config.
        if (mode <= 0 || duration <= 0 || boss.isInvisible() || !ClientConfig.ENABLE_BOSS_PARTICLES.get()) return;

        float particleDensity = ClientConfig.BOSS_PARTICLE_DENSITY.get().floatValue();
        if (particleDensity <= 0.001f) return;
        var mc = Minecraft.getInstance();
        var camera = mc.gameRenderer.getMainCamera().getPosition();
        float distance = (float) Math.sqrt(boss.position().distanceToSqr(camera));
        // Full strength within 24 blocks, zero from 64; at 44 blocks lod is 1 - 20/40 = 0.5.
        float lod = 1.0f - Mth.clamp((distance - 24.0f) / 40.0f, 0.0f, 1.0f);
        particleDensity *= lod;
        if (particleDensity <= 0.01f) return;

        // Capping age at duration keeps progress at most 1 when partialTick pushes past the end.
        float age = Math.min(duration, boss.visualAttackAge() + partialTick);
        float progress = age / duration;
        float pulse = releasePulse(mode, age);
        float envelope = attackEnvelope(progress);
        float speed = valueAt(flowSpeeds, mode, 1.0f);
        float shimmer = 0.5f + 0.5f * (float) Math.sin(age * (0.48f + speed * 0.12f));
        float uOffset = (float) Math.sin(age * 0.042f * speed) * 0.014f;
        float vOffset = (float) Math.cos(age * 0.031f * speed) * 0.020f;
        int themeColor = valueAt(themeColors, mode, 0xFFFFFF);
        // With a full envelope the shimmer keeps alpha between 0.88 and 1.0; a pulse adds up to
        // 0.45, the sum is capped at 1, then scaled by density.
        float alpha = Math.min(1.0f, (0.88f + shimmer * 0.12f) * envelope + pulse * 0.45f) * particleDensity;
        if (alpha <= 0.001f) return;

        renderEnergyPass(poseStack, boss, bakedModel, bufferSource, partialTick, packedOverlay,
                uOffset, vOffset, BossEnergyColor.withIntensity(themeColor, alpha));
        // The pulse pass scrolls on swapped, reversed offsets so it does not line up with the base
        // swirl, and uses the theme color pushed 76% toward white.
        if (pulse > 0.08f) {
            int pulseTint = blendTowardWhite(themeColor, 0.76f);
            renderEnergyPass(poseStack, boss, bakedModel, bufferSource, partialTick, packedOverlay,
                    -vOffset * 0.75f, uOffset, BossEnergyColor.withIntensity(pulseTint, pulse * particleDensity));
        }
    }

    private void renderEnergyPass(PoseStack poseStack, T boss, BakedGeoModel bakedModel, MultiBufferSource bufferSource,
                                  float partialTick, int packedOverlay, float uOffset, float vOffset, int color) {
        RenderType energy = RenderType.energySwirl(energyTexture, uOffset, vOffset);
        getRenderer().reRender(bakedModel, poseStack, bufferSource, boss, energy,
                bufferSource.getBuffer(energy), partialTick, 15_728_640, packedOverlay, color);
    }

    /**
     * Returns the strongest triangular peak among the mode's release ticks: 1 at a tick, 0 beyond
     * 3.5 ticks away; with a tick at 20 and age 22, pulse is 1 - 2/3.5 ≈ 0.43. A missing entry
     * gives 0.
     */
    private float releasePulse(int mode, float age) {
        if (mode >= releaseTicks.length || releaseTicks[mode] == null) return 0.0f;
        float pulse = 0.0f;
        for (int tick : releaseTicks[mode]) {
            pulse = Math.max(pulse, Math.max(0.0f, 1.0f - Math.abs(age - tick) / 3.5f));
        }
        return pulse;
    }

    /** Smoothly fades in at the start of the attack and fades out before it ends. */
    private static float attackEnvelope(float progress) {
        // Fade-in spans the first 12% of progress and fade-out the last 16%; at progress 0.06 the
        // in factor is smoothStep(0.5) = 0.5.
        float in = smoothStep(Mth.clamp(progress / 0.12f, 0.0f, 1.0f));
        float out = smoothStep(Mth.clamp((1.0f - progress) / 0.16f, 0.0f, 1.0f));
        return in * out;
    }

    private static float smoothStep(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    private static int valueAt(int[] values, int index, int fallback) {
        return index >= 0 && index < values.length ? values[index] : fallback;
    }

    private static float valueAt(float[] values, int index, float fallback) {
        return index >= 0 && index < values.length ? values[index] : fallback;
    }

    /**
     * Moves each channel the given fraction of the way to 255 and drops any alpha byte; a channel
     * of 64 at 0.76 becomes 64 + round(191 × 0.76) = 209.
     */
    private static int blendTowardWhite(int rgb, float amount) {
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        red += Math.round((255 - red) * amount);
        green += Math.round((255 - green) * amount);
        blue += Math.round((255 - blue) * amount);
        return red << 16 | green << 8 | blue;
    }
}
