package cn.calnelor.unknown_echoes.artifact;

import cn.calnelor.unknown_echoes.network.ArtifactSyncPayload;
import cn.calnelor.unknown_echoes.registry.ModAttachments;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A player's echo energy and artifact records. Energy (at most MAX_ENERGY) regenerates by one
 * twentieth of a unit per overworld tick, so one unit a second; it is brought up to date whenever
 * it is read or changed. Every change is sent to the client.
 *
 * <p>An artifact is claimed at a record station, which hands out its credential: a stack of the
 * artifact's item stamped with the owner and an issue number. Reissuing gives a new credential and
 * voids the older ones. A tuning station upgrades a claimed artifact (up to MAX_LEVEL, for echo
 * energy) and tunes it to one of its type's words.
 */
public final class ArtifactManager {
    public static final int MAX_ENERGY = 100;
    /** Energy is kept in twentieths of a unit. */
    public static final int TWENTIETHS = 20;
    public static final int MAX_LEVEL = 3;
    /** Echo energy an upgrade costs for each level the artifact already has. */
    public static final int UPGRADE_ENERGY_PER_LEVEL = 30;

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
        long refilled = data.getEnergyTwentieths() + (long) Math.max(0, amount) * TWENTIETHS;
        data.setEnergyTwentieths((int) Math.min(refilled, (long) getMaxEnergy(player) * TWENTIETHS));
        syncToClient(player);
    }

    /** Sends the energy, its maximum, whether it is still regenerating and the claimed artifacts to the client. */
    public static void syncToClient(ServerPlayer player) {
        int energy = getEnergy(player);
        int maxEnergy = getMaxEnergy(player);
        List<String> claimed = Arrays.stream(ArtifactType.values()).filter(type -> getData(player).getLevel(type) > 0)
                .map(ArtifactType::getId).toList();
        PacketDistributor.sendToPlayer(player, new ArtifactSyncPayload(energy, maxEnergy, energy < maxEnergy, claimed));
    }

    /** Whether the stack is the player's latest credential for a claimed artifact of the type. */
    public static boolean validateCredential(ServerPlayer player, ArtifactType type, ItemStack stack) {
        ArtifactData data = getData(player);
        return data.getLevel(type) > 0
                && type.getId().equals(stack.get(ModDataComponents.ARTIFACT_ID.get()))
                && credential(player, data.getIssue(type)).equals(stack.get(ModDataComponents.ARTIFACT_CREDENTIAL.get()));
    }

    /**
     * Claims the artifact (level 1) unless the player already has, and gives a new credential,
     * which voids the earlier ones. Refused, changing nothing, when the inventory has no room.
     */
    public static void claimOrReissue(ServerPlayer player, ArtifactType type) {
        ArtifactData data = getData(player);
        boolean claimed = data.getLevel(type) > 0;
        int issue = data.getIssue(type) + 1;
        ItemStack stack = new ItemStack(itemOf(type));
        stack.set(ModDataComponents.ARTIFACT_CREDENTIAL.get(), credential(player, issue));
        if (!player.getInventory().add(stack)) {
            message(player, "inventory_full");
            return;
        }
        if (!claimed) {
            data.setLevel(type, 1);
            syncToClient(player);
        }
        data.setIssue(type, issue);
        message(player, claimed ? "reissued" : "recorded");
    }

    /** Raises a claimed artifact one level, for UPGRADE_ENERGY_PER_LEVEL energy per level it has. */
    public static void upgrade(ServerPlayer player, ArtifactType type) {
        ArtifactData data = getData(player);
        int level = data.getLevel(type);
        if (level <= 0) {
            message(player, "unclaimed");
        } else if (level >= MAX_LEVEL) {
            message(player, "max_level");
        } else if (!spendEnergy(player, level * UPGRADE_ENERGY_PER_LEVEL)) {
            message(player, "energy");
        } else {
            data.setLevel(type, level + 1);
            message(player, "upgraded");
        }
    }

    /** Tunes a claimed artifact to one of its type's words; its anchors are then fitted to it. */
    public static void tune(ServerPlayer player, ArtifactType type, String word) {
        ArtifactData data = getData(player);
        if (data.getLevel(type) <= 0) {
            message(player, "unclaimed");
        } else if (!type.getTunings().contains(word)) {
            message(player, "unknown_tuning");
        } else {
            data.setTuning(type, word);
            ArtifactAnchorHelper.normalizeAfterTuning(player, type);
            message(player, "tuned");
        }
    }

    private static String credential(ServerPlayer player, int issue) {
        return player.getUUID() + "#" + issue;
    }

    private static Item itemOf(ArtifactType type) {
        return switch (type) {
            case STORM_COMPASS -> ModItems.STORM_COMPASS.get();
            case TIDE_LANTERN -> ModItems.TIDE_LANTERN.get();
            case ECHO_LENS -> ModItems.ECHO_LENS.get();
            case TIME_HOURGLASS -> ModItems.TIME_HOURGLASS.get();
            case DIMENSION_ANCHOR -> ModItems.DIMENSION_ANCHOR.get();
            case RIFT_ANCHOR -> ModItems.RIFT_ANCHOR.get();
        };
    }

    private static void message(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable("message.unknown_echoes.artifact." + key), true);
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
