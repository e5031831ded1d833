package cn.calnelor.unknown_echoes.artifact;

import cn.calnelor.unknown_echoes.network.ArtifactSyncPayload;
import cn.calnelor.unknown_echoes.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A player's echo energy and artifact records. Energy (at most MAX_ENERGY) regenerates by one
 * twentieth of a unit per overworld tick, so one unit a second; it is brought up to date whenever
 * it is read or changed. Every change is sent to the client.
 */
public final class ArtifactManager {
    public static final int MAX_ENERGY = 100;
    /** Energy is kept in twentieths of a unit. */
    public static final int TWENTIETHS = 20;

    private ArtifactManager() {
    }

    public static ArtifactData getData(ServerPlayer player) {
        return player.getData(ModAttachments.ARTIFACTS);
    }

    /** The overworld game time, the clock energy and artifact deadlines run on. */
    public static long gameTime(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    public static int getMaxEnergy(ServerPlayer player) {
        return MAX_ENERGY;
    }

    /** The energy in whole units, after adding what regenerated since it was last read. */
    public static int getEnergy(ServerPlayer player) {
        return settle(player).getEnergyTwentieths() / TWENTIETHS;
    }

    /** Spends energy; false, spending nothing, when the player has less than the amount. */
    public static boolean spendEnergy(ServerPlayer player, int amount) {
        ArtifactData data = settle(player);
        int cost = Math.max(0, amount) * TWENTIETHS;
        if (data.getEnergyTwentieths() < cost) {
            return false;
        }
        data.setEnergyTwentieths(data.getEnergyTwentieths() - cost);
        syncToClient(player);
        return true;
    }

    /** Adds energy, up to the maximum. */
    public static void refillEnergy(ServerPlayer player, int amount) {
        ArtifactData data = settle(player);
        long refilled = (long) data.getEnergyTwentieths() + (long) Math.max(0, amount) * TWENTIETHS;
        data.setEnergyTwentieths((int) Math.min(refilled, (long) getMaxEnergy(player) * TWENTIETHS));
        syncToClient(player);
    }

    /** Sends the energy, its maximum and whether it is still regenerating to the client. */
    public static void syncToClient(ServerPlayer player) {
        int energy = getEnergy(player);
        int maxEnergy = getMaxEnergy(player);
        PacketDistributor.sendToPlayer(player, new ArtifactSyncPayload(energy, maxEnergy, energy < maxEnergy));
    }

    private static ArtifactData settle(ServerPlayer player) {
        ArtifactData data = getData(player);
        long now = gameTime(player);
        long max = (long) getMaxEnergy(player) * TWENTIETHS;
        if (data.getLastSettled() >= 0L && now > data.getLastSettled() && data.getEnergyTwentieths() < max) {
            data.setEnergyTwentieths((int) Math.min(max, data.getEnergyTwentieths() + (now - data.getLastSettled())));
        }
        data.setLastSettled(now);
        return data;
    }
}
