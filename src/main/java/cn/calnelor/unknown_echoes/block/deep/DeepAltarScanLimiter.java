/*
 * Rate-limits altar scans per player, using a static map from player UUID to the overworld game
 * time of that player's last allowed scan. clear and clearAll remove entries.
 */
package cn.calnelor.unknown_echoes.block.deep;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class DeepAltarScanLimiter {
    private static final long INTERVAL_TICKS = 10L;
    private static final Map<UUID, Long> LAST_SCAN_TICKS = new HashMap<>();

    private DeepAltarScanLimiter() {
    }

    public static boolean allow(ServerPlayer player) {
        long now = player.server.overworld().getGameTime();
        Long previous = LAST_SCAN_TICKS.get(player.getUUID());
        // Denies a scan while fewer than 10 ticks have passed: previous 100 and now 105 is denied,
        // now 110 is allowed. A stored tick later than now is ignored and overwritten.
        if (previous != null && previous <= now && now - previous < INTERVAL_TICKS) {
            return false;
        }
        LAST_SCAN_TICKS.put(player.getUUID(), now);
        return true;
    }

    public static void clear(UUID playerId) {
        LAST_SCAN_TICKS.remove(playerId);
    }

    public static void clearAll() {
        LAST_SCAN_TICKS.clear();
    }
}
