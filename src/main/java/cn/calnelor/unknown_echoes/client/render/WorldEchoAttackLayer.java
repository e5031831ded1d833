/*
 * Overlays the world echo boss with a scrolling energy-swirl copy of its model while a synced
 * attack is running. Each frame it reads the attack mode, duration and age, then derives a flash
 * pulse near the mode's release ticks, a flicker, a scroll offset and a mode colour. One tinted
 * pass is always drawn during an attack. A second, whiter pass is added only while the pulse is
 * strong.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WorldEchoAttackLayer extends GeoRenderLayer<WorldEcho> {

    private final ResourceLocation energyTexture;

    public WorldEchoAttackLayer(GeoRenderer<WorldEcho> renderer, ResourceLocation energyTexture) {
        super(renderer);
        this.energyTexture = energyTexture;
    }

    @Override
    public void render(PoseStack poseStack, WorldEcho worldEcho, BakedGeoModel bakedModel,
                       @Nullable RenderType renderType, MultiBufferSource bufferSource,
                       @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        WorldEcho.AttackMode mode = worldEcho.getSyncedAttackMode();
        int duration = worldEcho.getSyncedAttackDuration();
        // Draws nothing with no attack, an invalid duration or an invisible boss. This also guards
        // the division by duration below.
        if (mode == WorldEcho.AttackMode.NONE || duration <= 0 || worldEcho.isInvisible()) {
            return;
        }

        // Partial tick smooths the synced integer age between ticks. Clamping to the duration
        // keeps progress at or below 1.
        float age = Math.min(duration, worldEcho.getSyncedAttackAge() + partialTick);
        float progress = age / duration;
        float pulse = releasePulse(mode, age);
        float flame = 0.5F + 0.5F * (float) Math.sin(age * 0.62F);
        float speed = flowSpeed(mode);
        float u = (float) Math.sin(age * 0.045F * speed) * 0.012F;
        float v = (float) Math.cos(age * 0.032F * speed) * 0.018F;
        int color = themeColor(mode);
        // Starts from at least 0.90. For example, progress 0.5, flame 1 and pulse 0.5 give 0.9 +
        // 0.025 + 0.05 + 0.14 = 1.115, which is clamped to 1.0.
        float intensity = Math.min(1.0F, 0.90F + progress * 0.05F + flame * 0.05F + pulse * 0.28F);
        renderEnergyPass(poseStack, worldEcho, bakedModel, bufferSource, partialTick,
                packedOverlay, u, v, BossEnergyColor.withIntensity(color, intensity));

        // Pulse exceeds 0.08 only within about 3.7 ticks of a release. The hot pass swaps and
        // rescales the scroll offsets so it drifts apart from the base swirl.
        if (pulse > 0.08F) {
            int hotColor = blendTowardWhite(color, 0.72F);
            renderEnergyPass(poseStack, worldEcho, bakedModel, bufferSource, partialTick,
                    packedOverlay, -v * 0.8F, u * 1.10F, BossEnergyColor.withIntensity(hotColor, pulse));
        }
    }

    private void renderEnergyPass(PoseStack poseStack, WorldEcho worldEcho, BakedGeoModel bakedModel,
                                  MultiBufferSource bufferSource, float partialTick, int packedOverlay,
                                  float u, float v, int color) {
        RenderType energy = RenderType.energySwirl(energyTexture, u, v);
        // full sky light, no block light
        getRenderer().reRender(bakedModel, poseStack, bufferSource, worldEcho, energy,
                bufferSource.getBuffer(energy), partialTick, 15728640, packedOverlay, color);
    }

    /**
     * Maps each mode to its release tick or ticks. Modes with several ticks take the strongest
     * nearby flash, so for BARRAGE at age 17 the pulse at 18 wins with 0.75.
     */
    private static float releasePulse(WorldEcho.AttackMode mode, float age) {
        return switch (mode) {
            case LANCE -> pulseAt(age, 14);
            case WIND, BEAM -> pulseAt(age, 34);
            case TIDE -> pulseAt(age, 20);
            case TRUE_SIGHT, SLAM, FLAME_IMPACT -> pulseAt(age, 22);
            case GRAVITY -> pulseAt(age, 28);
            case VOID, PHASE -> pulseAt(age, 24);
            case BARRAGE -> Math.max(pulseAt(age, 6), Math.max(pulseAt(age, 18), pulseAt(age, 30)));
            case METEOR, SKYFALL -> pulseAt(age, 32);
            case NOVA -> Math.max(pulseAt(age, 14), Math.max(pulseAt(age, 26), pulseAt(age, 38)));
            case WING_STORM -> Math.max(Math.max(pulseAt(age, 11), pulseAt(age, 17)), Math.max(pulseAt(age, 23), pulseAt(age, 29)));
            case AERIAL_BARRAGE -> Math.max(pulseAt(age, 24), Math.max(pulseAt(age, 34), pulseAt(age, 44)));
            case AERIAL_REAP -> pulseAt(age, 29);
            case NONE -> 0.0F;
        };
    }

    /**
     * Triangular peak that is 1 at the release tick and falls linearly to 0 four ticks away. For
     * example, age 12 with release 14 gives 1 - 2/4 = 0.5.
     */
    private static float pulseAt(float age, int releaseTick) {
        return Math.max(0.0F, 1.0F - Math.abs(age - releaseTick) / 4.0F);
    }

    /**
     * Multiplier on the sine and cosine rates in render, so faster modes scroll the swirl texture
     * more quickly.
     */
    private static float flowSpeed(WorldEcho.AttackMode mode) {
        return switch (mode) {
            case WIND, GRAVITY, PHASE, NOVA -> 1.35F;
            case BEAM, BARRAGE, SKYFALL, WING_STORM, AERIAL_BARRAGE, AERIAL_REAP -> 1.80F;
            case TIDE, TRUE_SIGHT, VOID, METEOR -> 0.90F;
            default -> 1.10F;
        };
    }

    private static int themeColor(WorldEcho.AttackMode mode) {
        return switch (mode) {
            case LANCE -> 0xE8FCFF;
            case WIND -> 0x86F1FF;
            case TIDE -> 0x45BFEA;
            case TRUE_SIGHT -> 0xD09BFF;
            case VOID -> 0xA45AFF;
            case PHASE -> 0xF2D7FF;
            case BARRAGE -> 0x9DF4FF;
            case BEAM -> 0xC6FBFF;
            case SLAM -> 0xFFC66D;
            case FLAME_IMPACT -> 0xFF7538;
            case GRAVITY -> 0xFFD982;
            case METEOR -> 0xD47EFF;
            case SKYFALL -> 0xFFF0A8;
            case NOVA -> 0xF6E8FF;
            case WING_STORM -> 0x7FE7FF;
            case AERIAL_BARRAGE -> 0xA8F4FF;
            case AERIAL_REAP -> 0xE4B2FF;
            case NONE -> 0xFFFFFF;
        };
    }

    /**
     * Moves each channel that fraction of the way to 255. For example, red 69 at 0.72 gains
     * round(186 * 0.72) = 134 and becomes 203. The alpha byte is discarded, and an amount from 0
     * to 1 keeps each channel within 0 to 255.
     */
    private static int blendTowardWhite(int rgb, float amount) {
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        red += Math.round((255 - red) * amount);
        green += Math.round((255 - green) * amount);
        blue += Math.round((255 - blue) * amount);
        return (red << 16) | (green << 8) | blue;
    }
}
