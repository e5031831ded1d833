package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.network.SyncAbilityPayload;
import cn.calnelor.unknown_echoes.registry.ModAttachments;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads and writes a player's progress record (EchoAbilityData). The record holds at most
 * MAX_RECORDS mechanism keys and defeated bosses together; a write that would go past it is
 * refused whole, and callers then tell the player the record is full.
 */
public final class EchoAbilityManager {
    public static final int MAX_RECORDS = 2048;

    private EchoAbilityManager() {
    }

    public static EchoAbilityData getData(Player player) {
        return player.getData(ModAttachments.ECHO_ABILITIES);
    }

    public static boolean hasAbility(ServerPlayer player, EchoAbilityType ability) {
        return getData(player).getAbilities().contains(ability);
    }

    /** True when the ability was new. */
    public static boolean unlockAbility(ServerPlayer player, EchoAbilityType ability) {
        boolean added = getData(player).getAbilities().add(ability);
        if (added) {
            syncToClient(player);
        }
        return added;
    }

    public static boolean hasActivatedMechanism(Player player, String key) {
        return getData(player).getActivatedMechanisms().contains(key);
    }

    /** Records a key; true when it is recorded (new or already there), false when the record is full. */
    public static boolean activateMechanism(ServerPlayer player, String key) {
        return activateMechanisms(player, key);
    }

    /** Records every key or, when they would not all fit, none of them. */
    public static boolean activateMechanisms(ServerPlayer player, String... keys) {
        EchoAbilityData data = getData(player);
        if (!fits(data, newKeys(data, keys))) {
            return false;
        }
        if (data.getActivatedMechanisms().addAll(List.of(keys))) {
            syncToClient(player);
        }
        return true;
    }

    /**
     * Completes a beacon route: the beacon counts as activated, the dimension it opens is
     * unlocked and the route's keys are recorded. False, with nothing recorded, when the keys do
     * not fit.
     */
    public static boolean activateBeaconRoute(ServerPlayer player, ResourceLocation beaconId, ResourceLocation dimensionId, String... keys) {
        if (!activateMechanisms(player, keys)) {
            return false;
        }
        EchoAbilityData data = getData(player);
        data.getActivatedBeacons().add(beaconId);
        data.getUnlockedDimensions().add(dimensionId);
        return true;
    }

    public static boolean hasActivatedBeacon(ServerPlayer player, ResourceLocation beaconId) {
        return getData(player).getActivatedBeacons().contains(beaconId);
    }

    public static boolean hasUnlockedDimension(ServerPlayer player, ResourceLocation dimensionId) {
        return getData(player).getUnlockedDimensions().contains(dimensionId);
    }

    public static boolean hasDefeatedBoss(ServerPlayer player, ResourceLocation bossId) {
        return getData(player).getDefeatedBosses().contains(bossId);
    }

    /** Records a defeated boss; false when the record is full. */
    public static boolean markBossDefeated(ServerPlayer player, ResourceLocation bossId) {
        return markBossDefeatedWithMechanisms(player, bossId);
    }

    /** Records a defeated boss with the keys its defeat sets; false, with nothing recorded, when they do not fit. */
    public static boolean markBossDefeatedWithMechanisms(ServerPlayer player, ResourceLocation bossId, String... keys) {
        EchoAbilityData data = getData(player);
        if (!fits(data, newKeys(data, keys) + (data.getDefeatedBosses().contains(bossId) ? 0 : 1))) {
            return false;
        }
        data.getActivatedMechanisms().addAll(List.of(keys));
        data.getDefeatedBosses().add(bossId);
        syncToClient(player);
        return true;
    }

    /** Remembers why the player's last use of an ability failed, and when. */
    public static void recordFailure(ServerPlayer player, EchoAbilityType ability, String reason) {
        getData(player).setLastFailure(ability, reason, player.server.overworld().getGameTime());
    }

    private static long newKeys(EchoAbilityData data, String... keys) {
        return Arrays.stream(keys).distinct().filter(key -> !data.getActivatedMechanisms().contains(key)).count();
    }

    private static boolean fits(EchoAbilityData data, long added) {
        return data.getActivatedMechanisms().size() + data.getDefeatedBosses().size() + added <= MAX_RECORDS;
    }

    /** Sends the record to the player's client cache. */
    public static void syncToClient(ServerPlayer player) {
        EchoAbilityData data = getData(player);
        int abilities = 0;
        for (EchoAbilityType ability : data.getAbilities()) {
            abilities |= 1 << ability.ordinal();
        }
        PacketDistributor.sendToPlayer(player, new SyncAbilityPayload(abilities,
                List.copyOf(data.getActivatedMechanisms()),
                data.getDefeatedBosses().stream().map(ResourceLocation::toString).toList()));
    }
}
