/*
 * Draws up to three circular progress rings with an item icon in each, stacked upward from near
 * the bottom-left corner of the HUD: energy while it regenerates, then the gravity cooldown, then
 * the void cooldown. Each ring is 40 two-pixel dots whose offsets are computed once in the static
 * block; drawRing paints every dot dim and then recolours the filled fraction.
 */
package cn.calnelor.unknown_echoes.client.gui;

import cn.calnelor.unknown_echoes.client.ClientAbilityCooldownCache;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class EchoStatusHudOverlay {
    private static final int SEGMENTS = 40;
    private static final int RADIUS = 13;
    private static final int SPACING = 34;
    /**
     * Dot offsets from a ring's centre, filled once by the static block and only read after that.
     */
    private static final int[] RING_X = new int[SEGMENTS];
    private static final int[] RING_Y = new int[SEGMENTS];

    private static final int RING_BACKGROUND = 0x8A13212A;
    private static final int ENERGY_COLOR = 0xFF58DDF2;
    private static final int GRAVITY_COLOR = 0xFFE1AE5B;
    private static final int VOID_COLOR = 0xFFD06DE7;

    private static final ItemStack ENERGY_ICON = new ItemStack(ModItems.ECHO_SHARD.get());
    private static final ItemStack GRAVITY_ICON = new ItemStack(ModItems.GRAVITY_CORE_FRAGMENT.get());
    private static final ItemStack VOID_ICON = new ItemStack(ModItems.VOID_RIFT_SHARD.get());

    // Ring points start at the top and go clockwise.
    static {
        for (int i = 0; i < SEGMENTS; i++) {
            // With i=0 the angle is -π/2, giving (0,-13) at the top; i=10 gives angle 0, or
            // (13,0). Screen y grows downward, so a rising angle runs clockwise.
            double angle = -Math.PI / 2.0D + (Math.PI * 2.0D * i / SEGMENTS);
            RING_X[i] = (int) Math.round(Math.cos(angle) * RADIUS);
            RING_Y[i] = (int) Math.round(Math.sin(angle) * RADIUS);
        }
    }

    private EchoStatusHudOverlay() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn with no player, with the HUD hidden, or while any screen is open.
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        int centerX = 22;
        // The first ring shown sits here, and each later one moves up by SPACING. A hidden ring
        // leaves no gap.
        int centerY = graphics.guiHeight() - 49;

        int energy = ClientArtifactCache.getEnergy();
        // The floor of 1 prevents division by zero when the cached maximum is zero or negative.
        int maxEnergy = Math.max(1, ClientArtifactCache.getMaxEnergy());
        if (energy >= 0 && ClientArtifactCache.isEnergyRegenerating()) {
            drawRing(graphics, centerX, centerY, energy / (float) maxEnergy, ENERGY_COLOR, ENERGY_ICON);
            centerY -= SPACING;
        }

        if (ClientAbilityCooldownCache.hasGravityCooldown()) {
            drawRing(graphics, centerX, centerY, ClientAbilityCooldownCache.getGravityProgress(),
                    GRAVITY_COLOR, GRAVITY_ICON);
            centerY -= SPACING;
        }

        if (ClientAbilityCooldownCache.hasVoidCooldown()) {
            drawRing(graphics, centerX, centerY, ClientAbilityCooldownCache.getVoidProgress(),
                    VOID_COLOR, VOID_ICON);
        }
    }

    private static void drawRing(GuiGraphics graphics, int centerX, int centerY, float progress,
                                 int color, ItemStack icon) {
        for (int i = 0; i < SEGMENTS; i++) {
            int x = centerX + RING_X[i];
            int y = centerY + RING_Y[i];
            // Each dot is a 2×2 fill around its point, and the dim background covers the whole
            // ring first.
            graphics.fill(x - 1, y - 1, x + 1, y + 1, RING_BACKGROUND);
        }

        // Ceil lights a dot for any positive progress: 0.51 × 40 = 20.4 gives 21 dots. The clamp
        // keeps progress outside 0..1 within 0..40.
        int filled = Mth.clamp((int) Math.ceil(progress * SEGMENTS), 0, SEGMENTS);
        for (int i = 0; i < filled; i++) {
            int x = centerX + RING_X[i];
            int y = centerY + RING_Y[i];
            graphics.fill(x - 1, y - 1, x + 1, y + 1, color);
        }

        // Offsetting by 8 centres the 16-pixel item icon on the ring.
        graphics.renderItem(icon, centerX - 8, centerY - 8);
    }
}
