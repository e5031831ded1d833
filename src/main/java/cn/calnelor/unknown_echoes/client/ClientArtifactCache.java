package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.network.ArtifactSyncPayload;

/**
 * Client-side copy of the player's echo energy, as last synced. Energy reads -1 until the first
 * sync.
 */
public final class ClientArtifactCache {
    private static int energy = -1;
    private static int maxEnergy;
    private static boolean regenerating;

    private ClientArtifactCache() {
    }

    public static void update(ArtifactSyncPayload payload) {
        energy = payload.energy();
        maxEnergy = payload.maxEnergy();
        regenerating = payload.regenerating();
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
}
