/*
 * Holds the cooldown end times and durations for two abilities from the last sync packet, along
 * with the server game time in that packet and the local game time when it arrived. Queries
 * estimate the current server time by adding the local ticks elapsed since the sync, then test
 * whether an end time is still ahead or turn the remaining time into recovery progress from 0 to
 * 1. clear resets every field to zero.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.AbilityCooldownSyncPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Client-side copy of the server's ability cooldown windows.
 */
public final class ClientAbilityCooldownCache {
    private static long gravityEnd;
    private static int gravityDuration;
    private static long voidEnd;
    private static int voidDuration;
    private static long syncGameTime;
    /**
     * Subtracted from the local clock to count ticks since the last sync; it is 0 if no level was
     * loaded then.
     */
    private static long localGameTimeAtSync;

    private ClientAbilityCooldownCache() {
    }

    public static void update(AbilityCooldownSyncPayload payload) {
        gravityEnd = payload.gravityEnd();
        gravityDuration = payload.gravityDuration();
        voidEnd = payload.voidEnd();
        voidDuration = payload.voidDuration();
        syncGameTime = payload.gameTime();
        ClientLevel level = Minecraft.getInstance().level;
        localGameTimeAtSync = level == null ? 0L : level.getGameTime();
    }

    public static boolean hasGravityCooldown() {
        return gravityEnd > currentGameTime();
    }

    public static boolean hasVoidCooldown() {
        return voidEnd > currentGameTime();
    }

    public static float getGravityProgress() {
        return recoveryProgress(gravityEnd, gravityDuration);
    }

    public static float getVoidProgress() {
        return recoveryProgress(voidEnd, voidDuration);
    }

    private static float recoveryProgress(long end, int duration) {
        // A zero or negative duration counts as fully recovered, which also avoids dividing by
        // zero.
        if (duration <= 0) {
            return 1.0f;
        }
        long now = currentGameTime();
        long remaining = end > now ? end - now : 0;
        // With duration 200 and 50 ticks left, progress is 1 - 50/200 = 0.75; an end time already
        // passed gives 1.
        return Mth.clamp(1.0f - remaining / (float) duration, 0.0f, 1.0f);
    }

    /**
     * Between synchronization packets, advance the server timestamp with the
     * local client clock.
     */
    private static long currentGameTime() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return syncGameTime;
        }
        // A negative synced time is treated as 0.
        long base = Math.max(0L, syncGameTime);
        long localNow = level.getGameTime();
        // If the local clock reads less than it did at sync, no time is added.
        long elapsed = localNow >= localGameTimeAtSync ? localNow - localGameTimeAtSync : 0L;
        // Saturates at Long.MAX_VALUE instead of overflowing.
        return base > Long.MAX_VALUE - elapsed ? Long.MAX_VALUE : base + elapsed;
    }

    public static void clear() {
        gravityEnd = 0;
        gravityDuration = 0;
        voidEnd = 0;
        voidDuration = 0;
        syncGameTime = 0;
        localGameTimeAtSync = 0;
    }
}
