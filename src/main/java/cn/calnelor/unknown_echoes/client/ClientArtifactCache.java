package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.ArtifactSyncPayload;

import java.util.List;

/**
 * Client-side copy of the player's echo energy and claimed artifacts, as last synced. Energy reads
 * -1 until the first sync.
 */
public final class ClientArtifactCache {
    private static int energy = -1;
    private static int maxEnergy;
    private static boolean regenerating;
    private static List<String> claimed = List.of();

    private ClientArtifactCache() {
    }

    public static void update(ArtifactSyncPayload payload) {
        energy = payload.energy();
        maxEnergy = payload.maxEnergy();
        regenerating = payload.regenerating();
        claimed = payload.claimed();
    }

    public static int getEnergy() {
        return energy;
    }

    public static int getMaxEnergy() {
        return maxEnergy;
    }

    public static boolean isEnergyRegenerating() {
        return regenerating;
    }

    /** The ids of the artifacts the player has claimed. */
    public static List<String> getClaimed() {
        return claimed;
    }
}
