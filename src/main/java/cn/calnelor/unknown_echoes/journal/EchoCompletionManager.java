package cn.calnelor.unknown_echoes.journal;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the completion marks of the progression. The Echo Realm's main line counts as complete
 * once a resonance beacon's route has opened the Echo Realm for the player; completing it points
 * the journal at the nearest abyss beacon.
 */
public final class EchoCompletionManager {
    public static final String MAINLINE_COMPLETE_KEY = "mainline:complete";

    private EchoCompletionManager() {
    }

    /**
     * Records the main line as complete when it is, tells the client, and starts the search that
     * puts the nearest abyss beacon, the next step, in the journal.
     */
    public static void refreshMainlineCompletion(ServerPlayer player) {
        if (!EchoAbilityManager.hasActivatedMechanism(player, MAINLINE_COMPLETE_KEY)
                && EchoAbilityManager.hasUnlockedDimension(player, EchoPermission.ECHO_REALM_ID)
                && EchoAbilityManager.activateMechanism(player, MAINLINE_COMPLETE_KEY)) {
            EchoAbilityManager.syncToClient(player);
            AbyssBeaconClueSearch.request(player, EchoPermission.ABYSS_BEACON_ID);
        }
    }
}
