/*
 * Turns boss impact packets into a short camera shake and screen tint for the local player.
 * trigger scales the packet strength by distance and configured density, ignores impacts too weak
 * or weaker than the shake still running, and stores one active effect in static fields. The
 * client tick counts it down while the game is not paused; the camera handler adds decaying sine
 * offsets to pitch, yaw and roll, and the GUI handler draws a faint coloured wash and three border
 * frames. Losing the player or logging out clears the effect.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.config.ClientConfig;
import cn.calnelor.unknown_echoes.network.BossImpactPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-only camera shake and screen tint for nearby boss impacts.
 */
@EventBusSubscriber(modid = "unknown_echoes", value = Dist.CLIENT)
public final class ClientBossImpactEffects {
    /**
     * remainingTicks above zero means an effect is running; all handlers read these shared fields.
     */
    private static int remainingTicks;
    private static int totalTicks;
    private static float strength;
    private static int color;
    private static double phase;

    private ClientBossImpactEffects() {
    }

    public static void trigger(BossImpactPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // A zero or negative radius is rejected here, which also guards the division below.
        if (minecraft.player == null || !ClientConfig.ENABLE_BOSS_PARTICLES.get() || payload.radius() <= 0.0F) {
            return;
        }
        Vec3 center = new Vec3(payload.x(), payload.y(), payload.z());
        double distance = minecraft.player.getEyePosition().distanceTo(center);
        if (distance >= payload.radius()) {
            return;
        }
        // Linear falloff, then smoothstep 3p²-2p³: at half the radius p stays 0.5, at a quarter it
        // rises from 0.75 to about 0.84.
        float proximity = 1.0F - (float) (distance / payload.radius());
        proximity = proximity * proximity * (3.0F - 2.0F * proximity);
        float density = ClientConfig.BOSS_PARTICLE_DENSITY.get().floatValue();
        float receivedStrength = Mth.clamp(payload.strength() * proximity * density, 0.0F, 1.0F);
        // Impacts below 0.035 after scaling are ignored.
        if (receivedStrength < 0.035F) {
            return;
        }
        int receivedDuration = Mth.clamp(payload.durationTicks(), 2, 16);

        float currentEnvelope = currentEnvelope();
        // A running shake is replaced only by a stronger one; at strength 0.8 with 5 of 10 ticks
        // left it has decayed to 0.2, so a 0.3 impact takes over.
        if (remainingTicks > 0 && receivedStrength < currentEnvelope) {
            return;
        }
        color = payload.color() & 0xFFFFFF;
        // Derived from the impact position, so separate impacts start their sine waves at
        // different offsets.
        phase = payload.x() * 0.173D + payload.y() * 0.119D + payload.z() * 0.197D;
        strength = receivedStrength;
        totalTicks = receivedDuration;
        remainingTicks = receivedDuration;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            clear();
            return;
        }
        // The countdown freezes while paused, and reaching zero clears every field.
        if (!minecraft.isPaused() && remainingTicks > 0 && --remainingTicks == 0) {
            clear();
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (remainingTicks <= 0 || totalTicks <= 0 || !ClientConfig.ENABLE_BOSS_PARTICLES.get()
                || Minecraft.getInstance().isPaused()) {
            return;
        }
        // The partial tick smooths the decay between ticks; the pitch offset is at most 1.35 times
        // strength, at the start of the effect.
        double left = Math.max(0.0D, remainingTicks - event.getPartialTick());
        double envelope = left / totalTicks;
        envelope *= envelope;
        double age = totalTicks - left;
        float amplitude = (float) (1.35D * strength * envelope);
        event.setPitch(event.getPitch() + (float) Math.sin(age * 2.35D + phase) * amplitude);
        // Each axis uses its own frequency and scale, yaw 0.58 and roll 0.34 of the pitch
        // amplitude, so they do not move together.
        event.setYaw(event.getYaw() + (float) Math.sin(age * 1.83D + phase * 1.7D) * amplitude * 0.58F);
        event.setRoll(event.getRoll() + (float) Math.sin(age * 1.31D + phase * 0.7D) * amplitude * 0.34F);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (remainingTicks <= 0 || totalTicks <= 0 || !ClientConfig.ENABLE_BOSS_PARTICLES.get()
                || minecraft.options.hideGui || minecraft.isPaused()) {
            return;
        }

        // The tint uses whole ticks and the same squared decay as the shake.
        float envelope = remainingTicks / (float) totalTicks;
        envelope *= envelope;
        // Alpha peaks at 58 out of 255.
        int alpha = Mth.clamp((int) (58.0F * strength * envelope), 0, 58);
        if (alpha <= 0) {
            return;
        }
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        // Band thickness is 1/54 of the shorter screen side, at least 2; a 480 by 270 GUI gives 5.
        int band = Math.max(2, Math.min(width, height) / 54);

        // A faint full-screen wash at one seventh of the alpha, at least 1; trigger masked the
        // colour to 24 bits, so alpha fills the top byte alone.
        event.getGuiGraphics().fill(0, 0, width, height, Math.max(1, alpha / 7) << 24 | color);
        // Three frames step inward by one band each, at full, two-thirds and one-third alpha; side
        // strips run between the top and bottom strips so corners are not drawn twice.
        for (int layer = 0; layer < 3; layer++) {
            int offset = layer * band;
            int layerAlpha = alpha * (3 - layer) / 3;
            int argb = (layerAlpha << 24) | color;
            event.getGuiGraphics().fill(offset, offset, width - offset, offset + band, argb);
            event.getGuiGraphics().fill(offset, height - offset - band, width - offset, height - offset, argb);
            event.getGuiGraphics().fill(offset, offset + band, offset + band, height - offset - band, argb);
            event.getGuiGraphics().fill(width - offset - band, offset + band,
                    width - offset, height - offset - band, argb);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        remainingTicks = 0;
        totalTicks = 0;
        strength = 0.0F;
        color = 0;
        phase = 0.0D;
    }

    /**
     * The strength of the running effect after squared decay, which trigger compares against new
     * impacts.
     */
    private static float currentEnvelope() {
        if (remainingTicks <= 0 || totalTicks <= 0) {
            return 0.0F;
        }
        float envelope = remainingTicks / (float) totalTicks;
        return strength * envelope * envelope;
    }
}
