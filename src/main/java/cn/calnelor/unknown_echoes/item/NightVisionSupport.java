package cn.calnelor.unknown_echoes.item;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/// Amplifier-0 night vision that is kept alive by periodic refreshes. Stronger
/// or infinite night-vision effects are left untouched, and the sustained effect
/// is removed once no source claims it any more.
public final class NightVisionSupport {
    public static final int VANILLA_FLICKER_TICKS = 200;
    public static final int REFRESH_THRESHOLD_TICKS = 300;
    public static final int MIN_SUSTAINED_DURATION_TICKS = 600;

    private static final int CLAIM_GRACE_TICKS = 60;

    public enum Source {
        ARMOR_SET,
        RESONATOR,
        TRUE_SIGHT,
        AREA_EVENT
    }

    /**
     * Claims are kept only in memory, keyed by player UUID, with each source mapped to the game
     * time it was last claimed.
     */
    private static final Map<UUID, Map<Source, Long>> CLAIMS = new HashMap<>();
    /**
     * Per player, the game time at which the night vision that refresh last wrote runs out. An
     * effect that outlasts it was lengthened since, by a food for one, and is not the sustained one.
     */
    private static final Map<UUID, Long> SUSTAINED_UNTIL = new HashMap<>();

    private NightVisionSupport() {}

    /**
     * Returns at least 600 ticks, and always the refresh threshold plus two poll intervals, so a
     * single missed poll cannot let the effect lapse. An interval of 200 gives max(600, 700) =
     * 700. Intervals of zero or less count as 1.
     */
    public static int sustainedDuration(int pollIntervalTicks) {
        int safeInterval = Math.max(1, pollIntervalTicks);
        return Math.max(MIN_SUSTAINED_DURATION_TICKS, REFRESH_THRESHOLD_TICKS + safeInterval * 2);
    }

    public static boolean needsRefresh(LivingEntity entity) {
        MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
        if (current == null) {
            return true;
        }
        // Stronger or infinite night vision from elsewhere is never overwritten.
        if (current.getAmplifier() > 0 || current.isInfiniteDuration()) {
            return false;
        }
        // Refreshing at 300 ticks or fewer keeps the effect above vanilla's 200-tick flicker
        // window.
        return current.getDuration() <= REFRESH_THRESHOLD_TICKS;
    }

    public static void refresh(LivingEntity entity, int durationTicks, int pollIntervalTicks, boolean showIcon) {
        if (!needsRefresh(entity)) {
            return;
        }
        int duration = Math.max(durationTicks, sustainedDuration(pollIntervalTicks));
        // The ambient flag and hidden particles are what isSustained uses to recognise this effect
        // later.
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, duration, 0, true, false, showIcon));
        SUSTAINED_UNTIL.put(entity.getUUID(), entity.level().getGameTime() + duration);
    }

    public static void sustain(
            ServerPlayer player,
            Source source,
            int durationTicks,
            int pollIntervalTicks,
            boolean showIcon,
            long gameTime
    ) {
        // Each call renews this source's lease to the current game time.
        CLAIMS.computeIfAbsent(player.getUUID(), key -> new EnumMap<>(Source.class)).put(source, gameTime);
        refresh(player, durationTicks, pollIntervalTicks, showIcon);
    }

    public static void release(ServerPlayer player, Source source) {
        Map<Source, Long> sources = CLAIMS.get(player.getUUID());
        if (sources == null) {
            return;
        }
        sources.remove(source);
        // The effect is removed only when the last source lets go.
        if (sources.isEmpty()) {
            CLAIMS.remove(player.getUUID());
            clearSustained(player);
        }
    }

    /// Claims act as leases: a claim not renewed within the grace period expires,
    /// and a player left without claims loses the sustained effect.
    public static void tickClaims(MinecraftServer server, long gameTime) {
        if (CLAIMS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Map<Source, Long>>> players = CLAIMS.entrySet().iterator();
        while (players.hasNext()) {
            Map.Entry<UUID, Map<Source, Long>> entry = players.next();
            entry.getValue().values().removeIf(claimed -> {
                long elapsed = gameTime - claimed;
                // A claim expires once more than 60 ticks have passed, or if the clock reads
                // earlier than the claim time.
                return elapsed < 0L || elapsed > CLAIM_GRACE_TICKS;
            });
            if (!entry.getValue().isEmpty()) {
                continue;
            }
            players.remove();
            // For an offline player the claims are dropped, but no effect is removed.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                clearSustained(player);
            }
        }
    }

    public static void clearSustained(LivingEntity entity) {
        MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
        Long until = SUSTAINED_UNTIL.remove(entity.getUUID());
        if (isSustained(current) && until != null && current.getDuration() <= until - entity.level().getGameTime()) {
            entity.removeEffect(MobEffects.NIGHT_VISION);
        }
    }

    /**
     * Any amplifier-0 ambient effect with hidden particles has the sustained effect's form, whatever
     * applied it; clearSustained also checks that nothing lengthened it.
     */
    public static boolean isSustained(MobEffectInstance instance) {
        return instance != null
                && instance.getAmplifier() == 0
                && instance.isAmbient()
                && !instance.isVisible();
    }

    /**
     * Drops the claims without removing the effect.
     */
    public static void clearClaims(UUID playerId) {
        CLAIMS.remove(playerId);
        SUSTAINED_UNTIL.remove(playerId);
    }

    public static void clearAllClaims() {
        CLAIMS.clear();
        SUSTAINED_UNTIL.clear();
    }
}
