/*
 * Lets code detect re-entry: run raises a player's count around an action, and isActive reports
 * whether any run for that player is still open on the current thread.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks, per thread and per player, how deeply weapon effect actions are nested.
 */
public final class WeaponEffectGuard {
    private static final ThreadLocal<Map<UUID, Integer>> ACTIVE_DEPTH =
            ThreadLocal.withInitial(HashMap::new);

    private WeaponEffectGuard() {
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE_DEPTH.get().getOrDefault(player.getUUID(), 0) > 0;
    }

    public static void run(ServerPlayer player, Runnable action) {
        Map<UUID, Integer> depths = ACTIVE_DEPTH.get();
        UUID playerId = player.getUUID();
        // Nested runs stack, e.g. two nested calls take the count from 1 to 2, then back to 1 and
        // to 0.
        depths.merge(playerId, 1, Integer::sum);
        try {
            action.run();
        } finally {
            // Runs even if the action throws; a missing entry counts as 1, so it ends at 0 and is
            // removed.
            int next = depths.getOrDefault(playerId, 1) - 1;
            if (next <= 0) {
                depths.remove(playerId);
            } else {
                depths.put(playerId, next);
            }
            // Drops this thread's map once no player is active, so idle threads keep no state.
            if (depths.isEmpty()) {
                ACTIVE_DEPTH.remove();
            }
        }
    }
}
