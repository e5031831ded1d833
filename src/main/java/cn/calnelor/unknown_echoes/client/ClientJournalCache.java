/*
 * Keeps the last synced journal in one static field, which update replaces whole and getJournal
 * hands out as is.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.JournalSyncPayload;

import java.util.List;

/**
 * Client-side copy of the player's journal, as last synced.
 */
public final class ClientJournalCache {
    /**
     * Starts as a payload of two empty lists, so getJournal returns an empty journal before the
     * first sync.
     */
    private static JournalSyncPayload journal = new JournalSyncPayload(List.of(), List.of());

    private ClientJournalCache() {
    }

    public static void update(JournalSyncPayload payload) {
        journal = payload;
    }

    public static JournalSyncPayload getJournal() {
        return journal;
    }
}
