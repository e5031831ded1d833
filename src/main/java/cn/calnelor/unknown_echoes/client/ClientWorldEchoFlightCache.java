/*
 * Keeps the set of player UUIDs the server last reported as flying, adding or removing one per
 * payload, and answers lookups by a player's UUID until clear empties it.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.WorldEchoFlightStatePayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Tracks which players the server reports as flying.
 */
public final class ClientWorldEchoFlightCache {
    /**
     * Static for the client session; adding a UUID already present or removing one that is absent
     * changes nothing.
     */
    private static final Set<UUID> FLYING_PLAYERS = new HashSet<>();

    private ClientWorldEchoFlightCache() {
    }

    public static void update(WorldEchoFlightStatePayload payload) {
        if (payload.flying()) {
            FLYING_PLAYERS.add(payload.playerId());
        } else {
            FLYING_PLAYERS.remove(payload.playerId());
        }
    }

    public static boolean isFlying(Player player) {
        return FLYING_PLAYERS.contains(player.getUUID());
    }

    public static void clear() {
        FLYING_PLAYERS.clear();
    }
}
