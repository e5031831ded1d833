/*
 * Holds the last SyncAbilityPayload in one static field, which update replaces whole and getRecord
 * returns. Before the first sync, readers get an empty record rather than null.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.SyncAbilityPayload;

import java.util.List;

/**
 * Client-side copy of the player's progress record, as last synced.
 */
public final class ClientAbilityCache {
    private static SyncAbilityPayload record = new SyncAbilityPayload(0, List.of(), List.of());

    private ClientAbilityCache() {
    }

    public static void update(SyncAbilityPayload payload) {
        record = payload;
    }

    public static SyncAbilityPayload getRecord() {
        return record;
    }
}
