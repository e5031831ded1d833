package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.client.ClientAbilityCache;
import cn.calnelor.unknown_echoes.client.ClientAbilityCooldownCache;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;
import cn.calnelor.unknown_echoes.client.ClientJournalCache;
import cn.calnelor.unknown_echoes.client.ClientWorldEchoFlightCache;
import cn.calnelor.unknown_echoes.item.tool.AreaMiningSupport;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the server-to-client payloads that keep the player's progression in step with its
 * client: the progress record, the ability cooldowns, echo energy, the journal and the wings'
 * flight state, the bosses' impact cue (its client effect comes with ClientBossImpactEffects); and
 * the tool-skill key state the client sends, which area mining reads.
 * ModNetworking registers these same payloads with the rest of the mod's network and replaces
 * this class once it is in the build (isToolSkillKeyActive is ModNetworking's, as it has it).
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class ProgressSyncPayloads {
    /** The players whose tool-skill key is held down, as their clients last said. */
    private static final Set<UUID> ACTIVE_TOOL_SKILL_KEYS = new HashSet<>();

    private ProgressSyncPayloads() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToClient(SyncAbilityPayload.TYPE, SyncAbilityPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientAbilityCache.update(payload)));
        registrar.playToClient(AbilityCooldownSyncPayload.TYPE, AbilityCooldownSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientAbilityCooldownCache.update(payload)));
        registrar.playToClient(ArtifactSyncPayload.TYPE, ArtifactSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientArtifactCache.update(payload)));
        registrar.playToClient(JournalSyncPayload.TYPE, JournalSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientJournalCache.update(payload)));
        registrar.playToClient(WorldEchoFlightStatePayload.TYPE, WorldEchoFlightStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientWorldEchoFlightCache.update(payload)));
        registrar.playToClient(BossImpactPayload.TYPE, BossImpactPayload.STREAM_CODEC, (payload, context) -> {
        });
        registrar.playToServer(ToolSkillStatePayload.TYPE, ToolSkillStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        handleToolSkillState(player, payload.active());
                    }
                }));
    }

    /**
     * The held item is checked again on every query, so switching away from a supported tool
     * turns the key off at once.
     */
    public static boolean isToolSkillKeyActive(ServerPlayer player) {
        return ACTIVE_TOOL_SKILL_KEYS.contains(player.getUUID()) && AreaMiningSupport.isSupported(player.getMainHandItem());
    }

    /** A press is remembered only for a living player who is not spectating, holding a tool the key serves. */
    private static void handleToolSkillState(ServerPlayer player, boolean active) {
        if (active && player.isAlive() && !player.isSpectator() && AreaMiningSupport.usesToolSkillKey(player.getMainHandItem())) {
            ACTIVE_TOOL_SKILL_KEYS.add(player.getUUID());
        } else {
            ACTIVE_TOOL_SKILL_KEYS.remove(player.getUUID());
        }
    }
}
