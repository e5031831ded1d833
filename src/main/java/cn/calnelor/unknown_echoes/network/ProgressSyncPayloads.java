package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.client.ClientAbilityCache;
import cn.calnelor.unknown_echoes.client.ClientAbilityCooldownCache;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;
import cn.calnelor.unknown_echoes.client.ClientJournalCache;
import cn.calnelor.unknown_echoes.client.ClientWorldEchoFlightCache;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the server-to-client payloads that keep the player's progression in step with its
 * client: the progress record, the ability cooldowns, echo energy, the journal and the wings'
 * flight state, and the bosses' impact cue (its client effect comes with ClientBossImpactEffects).
 * ModNetworking registers these same payloads with the rest of the mod's network and replaces
 * this class once it is in the build.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class ProgressSyncPayloads {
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
    }
}
