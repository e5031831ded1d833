package cn.calnelor.unknown_echoes.event;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.CooldownPersistence;
import cn.calnelor.unknown_echoes.ability.DeepEchoAbilityHandler;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.RecipeUnlocks;
import cn.calnelor.unknown_echoes.artifact.ArtifactEffectManager;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.ecology.RealmFacilityCircuitManager;
import cn.calnelor.unknown_echoes.block.deep.DeepAltarScanLimiter;
import cn.calnelor.unknown_echoes.item.NightVisionSupport;
import cn.calnelor.unknown_echoes.item.WorldtreeFruitItem;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.network.ModNetworking;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The player's life cycle on the server: each tick runs the deep abilities' effects, the pending
 * recipe unlocks, the artifacts' anchors and energy upkeep, and a player in a main boss's arena
 * meets its first boss; joining syncs the progression to the client; a respawned player keeps its ability and
 * facility-circuit cooldowns and Worldtree fruits; leaving and the server's stop drop the
 * per-player state (and the stop the facility circuits).
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class CommonEvents {
    /** Energy below its maximum is re-sent this often while it regenerates. */
    private static final int ENERGY_SYNC_INTERVAL_TICKS = 20;
    /** A player standing in a main boss's arena is checked this often for the arena's first boss. */
    private static final int BOSS_ARENA_CHECK_INTERVAL_TICKS = 20;
    /** The overworld game time at which each level last reported a live main boss. */
    private static final Map<ResourceKey<Level>, Long> MAIN_BOSS_SEEN = new HashMap<>();

    private CommonEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DeepEchoAbilityHandler.tick(player);
        RecipeUnlocks.checkPendingUnlocks(player);
        ArtifactEffectManager.tick(player);
        if (player.tickCount % BOSS_ARENA_CHECK_INTERVAL_TICKS == 0) {
            for (MainBossRechallengeData.BossKind kind : MainBossRechallengeData.BossKind.values()) {
                MainBossRechallengeData.ensureInitialBossForPlayer(player, kind);
            }
        }
        if (player.tickCount % ENERGY_SYNC_INTERVAL_TICKS == 0
                && ArtifactManager.getData(player).getEnergyTwentieths() < ArtifactManager.getMaxEnergy(player) * ArtifactManager.TWENTIETHS) {
            ArtifactManager.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        NightVisionSupport.tickClaims(event.getServer(), event.getServer().overworld().getGameTime());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RecipeUnlocks.checkAndUnlock(player);
            EchoAbilityManager.syncToClient(player);
            DeepEchoAbilityHandler.syncCooldowns(player);
            ArtifactManager.syncToClient(player);
            JournalManager.syncJournal(player);
        }
    }

    /**
     * A player who respawns keeps the cooldown deadlines of the one who died, and the Worldtree
     * fruits eaten with their health bonus.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CooldownPersistence.copyCooldownDeadlines(event.getOriginal(), event.getEntity());
        DeepEchoAbilityHandler.copyCooldowns(event.getOriginal(), event.getEntity());
        WorldtreeFruitItem.copyPersistentData(event.getOriginal(), event.getEntity());
        RealmFacilityCircuitManager.copyCooldowns(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        DeepEchoAbilityHandler.clear(event.getEntity().getUUID());
        NightVisionSupport.clearClaims(event.getEntity().getUUID());
        DeepAltarScanLimiter.clear(event.getEntity().getUUID());
        ArtifactEffectManager.clear(event.getEntity().getUUID());
        ModNetworking.clearRateLimit(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DeepEchoAbilityHandler.clearAll();
        NightVisionSupport.clearAllClaims();
        RealmFacilityCircuitManager.clearAll();
        DeepAltarScanLimiter.clearAll();
        ArtifactEffectManager.clearAll();
        ModNetworking.clearAllRateLimits();
        MAIN_BOSS_SEEN.clear();
    }

    /** Called about once a second by each live main boss: notes that the level has one. */
    public static void noteMainBossPresence(ServerLevel level) {
        MAIN_BOSS_SEEN.put(level.dimension(), level.getServer().overworld().getGameTime());
    }
}
