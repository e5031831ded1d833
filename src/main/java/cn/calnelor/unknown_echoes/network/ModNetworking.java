/*
 * Registers every custom payload of the mod and sends each one to a client cache or a server
 * handler. Server-bound payloads are also held to per-player, per-game-tick limits. Client-bound
 * payloads go to cache updates or to screen and effect callbacks. Each server-bound payload passes
 * three checks in order: the sender must be a ServerPlayer, the payload must pass a limiter (one
 * UI action, one skill action or one artifact use per tick, or up to three mobility actions), and
 * a private handler must accept its fields before it calls game logic. Limiter state and the set
 * of players holding the tool-skill key live in static maps keyed by player UUID, which
 * clearRateLimit and clearAllRateLimits empty.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.ability.DeepEchoAbilityHandler;
import cn.calnelor.unknown_echoes.ability.WindGlideTracker;
import cn.calnelor.unknown_echoes.artifact.ArtifactEffectManager;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.artifact.ArtifactStationBlock;
import cn.calnelor.unknown_echoes.artifact.ArtifactType;
import cn.calnelor.unknown_echoes.client.ClientAbilityCache;
import cn.calnelor.unknown_echoes.client.ClientAbilityCooldownCache;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;
import cn.calnelor.unknown_echoes.client.ClientBossImpactEffects;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.client.ClientJournalCache;
import cn.calnelor.unknown_echoes.client.ClientTradeCache;
import cn.calnelor.unknown_echoes.client.ClientWorldEchoFlightCache;
import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.event.WorldEchoWingsEvents;
import cn.calnelor.unknown_echoes.item.ItemActiveSkill;
import cn.calnelor.unknown_echoes.item.tool.AreaMiningSupport;
import cn.calnelor.unknown_echoes.item.tool.EchoIgniterItem;
import cn.calnelor.unknown_echoes.item.weapon.WeaponSkill;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;
import cn.calnelor.unknown_echoes.trade.EchoTradeManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "unknown_echoes")
public class ModNetworking {
    /**
     * Double jump, starting flight and deep echo actions share this budget per player per game
     * tick, so the fourth such payload in the same tick is dropped.
     */
    private static final int MAX_MOBILITY_ACTIONS_PER_TICK = 3;
    /**
     * Artifact station requests and trade requests share this map. If a trade and an artifact
     * action arrive in the same tick, only the first one passes.
     */
    private static final Map<UUID, Long> LAST_UI_ACTION_TICK = new HashMap<>();
    /**
     * Holds the tick and the count of mobility actions for each player; allowMobilityAction reads
     * and replaces these entries.
     */
    private static final Map<UUID, MobilityRateLimit> MOBILITY_ACTION_LIMITS = new HashMap<>();
    /**
     * Primary weapon skills, secondary weapon skills and item active skills share this map, so
     * only one of the three runs per player per tick.
     */
    private static final Map<UUID, Long> LAST_SKILL_ACTION_TICK = new HashMap<>();
    /**
     * Filled with overworld time rather than the time of the player's own level; see
     * allowArtifactUse.
     */
    private static final Map<UUID, Long> LAST_ARTIFACT_USE_TICK = new HashMap<>();
    /**
     * Holds the players whose tool-skill key is currently held. Only handleToolSkillState and
     * clearing add or remove entries, and the two key-active queries read it.
     */
    private static final Set<UUID> ACTIVE_TOOL_SKILL_KEYS = new HashSet<>();
    
    /**
     * These values match ArtifactActionPayload.action(). handleArtifactAction drops anything
     * outside 0 to 2, and only RECORD selects the record station mode.
     */
    private static final int ACTION_RECORD = 0;
    private static final int ACTION_UPGRADE = 1;
    private static final int ACTION_TUNE = 2;

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The argument is the version string the registrar attaches to every payload registered
        // below.
        PayloadRegistrar registrar = event.registrar("2"); 

        // Every handler wraps its work in enqueueWork, so caches, screens and game state are
        // touched on the main thread rather than the network thread.
        registrar.playToClient(
                SyncAbilityPayload.TYPE,
                SyncAbilityPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientAbilityCache.update(payload))
        );
        registrar.playToClient(
                AbilityCooldownSyncPayload.TYPE,
                AbilityCooldownSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientAbilityCooldownCache.update(payload))
        );
        registrar.playToClient(
                BossImpactPayload.TYPE, 
                BossImpactPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ClientBossImpactEffects.trigger(payload)
                )
        );
        registrar.playToClient(
                JournalSyncPayload.TYPE,
                JournalSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The cache is updated before the screen callback runs, so the callback sees
                    // the new journal data.
                    ClientJournalCache.update(payload);
                    EchoOverviewScreen.onJournalSync();
                })
        );
        registrar.playToClient(
                ArtifactSyncPayload.TYPE,
                ArtifactSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // As with the journal, the cache changes first and the overview screen is
                    // notified afterwards.
                    ClientArtifactCache.update(payload);
                    EchoOverviewScreen.onArtifactSync();
                })
        );
        registrar.playToClient(
                OpenArtifactStationPayload.TYPE,
                OpenArtifactStationPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        EchoOverviewScreen.openArtifactStation(payload.stationMode(), payload.pos())
                )
        );
        registrar.playToServer(
                ArtifactActionPayload.TYPE,
                ArtifactActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // A payload whose sender is not a ServerPlayer, or that fails the limiter, is
                    // dropped without any reply to the client.
                    if (context.player() instanceof ServerPlayer player && allowUiAction(player)) {
                        handleArtifactAction(player, payload);
                    }
                })
        );
        registrar.playToClient(
                TradeListPayload.TYPE,
                TradeListPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientTradeCache.openFromServer(payload))
        );
        registrar.playToServer(
                TradeRequestPayload.TYPE,
                TradeRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowUiAction(player)) {
                        EchoTradeManager.handleTradeRequest(player, payload.entityId(), payload.tradeIndex());
                    }
                })
        );

        registrar.playToServer(
                DoubleJumpPayload.TYPE,
                DoubleJumpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowMobilityAction(player)) {
                        WindGlideTracker.handle(player, payload.mode());
                    }
                })
        );

        registrar.playToServer(
                ArtifactUsePayload.TYPE,
                ArtifactUsePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowArtifactUse(player)) {
                        handleArtifactUse(player, payload);
                    }
                })
        );

        registrar.playToServer(
                WorldEchoFlightPayload.TYPE,
                WorldEchoFlightPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Only a request to start flying spends the mobility budget. A request to stop
                    // skips the limiter, and with it the alive and spectator checks, so it reaches
                    // handleFlightRequest even from a dead or spectating player.
                    if (context.player() instanceof ServerPlayer player
                            && (!payload.flying() || allowMobilityAction(player))) {
                        WorldEchoWingsEvents.handleFlightRequest(player, payload.flying());
                    }
                })
        );

        registrar.playToServer(
                EchoAbilityActionPayload.TYPE,
                EchoAbilityActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowMobilityAction(player)) {
                        DeepEchoAbilityHandler.handle(player, payload.action());
                    }
                })
        );

        registrar.playToServer(
                WeaponSkillPayload.TYPE,
                WeaponSkillPayload.STREAM_CODEC, 
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowSkillAction(player)) {
                        handleWeaponSkill(player, payload);
                    }
                })
        );
        registrar.playToServer(
                SecondaryWeaponSkillPayload.TYPE,
                SecondaryWeaponSkillPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowSkillAction(player)) {
                        handleSecondaryWeaponSkill(player, payload);
                    }
                })
        );
        registrar.playToServer(
                ItemActiveSkillPayload.TYPE,
                ItemActiveSkillPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player && allowSkillAction(player)) {
                        handleItemActiveSkill(player, payload);
                    }
                })
        );
        registrar.playToServer(
                ToolSkillStatePayload.TYPE,
                ToolSkillStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // This payload has no rate limit because each press or release only sets or
                    // clears the player's entry, and handleToolSkillState makes its own checks.
                    if (context.player() instanceof ServerPlayer player) {
                        handleToolSkillState(player, payload.active());
                    }
                })
        );


        registrar.playToClient(
                GlideDenyPayload.TYPE,
                GlideDenyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ClientGameEvents.onGlideDenied(payload.reason())
                )
        );

        registrar.playToClient(
                WorldEchoFlightStatePayload.TYPE,
                WorldEchoFlightStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ClientWorldEchoFlightCache.update(payload);
                    ClientGameEvents.onWorldEchoFlightState(payload.playerId(), payload.flying());
                })
        );

    }

    /**
     * Removes every entry for one player, including a held tool-skill key, so the next action from
     * that UUID starts with fresh limits and no key held.
     */
    public static void clearRateLimit(UUID playerId) {
        LAST_UI_ACTION_TICK.remove(playerId);
        MOBILITY_ACTION_LIMITS.remove(playerId);
        LAST_SKILL_ACTION_TICK.remove(playerId);
        LAST_ARTIFACT_USE_TICK.remove(playerId);
        ACTIVE_TOOL_SKILL_KEYS.remove(playerId);
    }

    /**
     * Empties all limiter state and all held keys at once.
     */
    public static void clearAllRateLimits() {
        LAST_UI_ACTION_TICK.clear();
        MOBILITY_ACTION_LIMITS.clear();
        LAST_SKILL_ACTION_TICK.clear();
        LAST_ARTIFACT_USE_TICK.clear();
        ACTIVE_TOOL_SKILL_KEYS.clear();
    }

    public static boolean isToolSkillKeyActive(ServerPlayer player) {
        // The main-hand item is checked again on every query, so a key still marked as held
        // reports false once the player switches to an unsupported item.
        return ACTIVE_TOOL_SKILL_KEYS.contains(player.getUUID())
                && AreaMiningSupport.isSupported(player.getMainHandItem());
    }

    public static boolean isResonantLightKeyActive(ServerPlayer player) {
        // Reads the same held-key set as area mining but requires an EchoIgniterItem in the main
        // hand instead.
        return ACTIVE_TOOL_SKILL_KEYS.contains(player.getUUID())
                && player.getMainHandItem().getItem() instanceof EchoIgniterItem;
    }

    private static void handleToolSkillState(ServerPlayer player, boolean active) {
        UUID id = player.getUUID();
        // A press is stored only when the player is alive, is not spectating and holds a main-hand
        // item that uses the tool-skill key. Every other case removes the entry, including
        // active=false, so a release always clears it.
        if (active && player.isAlive() && !player.isSpectator()
                && AreaMiningSupport.usesToolSkillKey(player.getMainHandItem())) {
            ACTIVE_TOOL_SKILL_KEYS.add(id);
        } else {
            ACTIVE_TOOL_SKILL_KEYS.remove(id);
        }
    }

    private static boolean allowUiAction(ServerPlayer player) {
        // A dead or spectating player is refused before the map is touched.
        if (!player.isAlive() || player.isSpectator()) {
            return false;
        }
        long now = player.level().getGameTime();
        // The current tick is always stored, and the action passes unless the previous stored tick
        // equals it. For example, calls at ticks 50, 50 and 51 return true, false and true.
        Long previous = LAST_UI_ACTION_TICK.put(player.getUUID(), now);
        return previous == null || previous != now;
    }

    private static boolean allowMobilityAction(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return false;
        long now = player.level().getGameTime();
        MobilityRateLimit limit = MOBILITY_ACTION_LIMITS.get(player.getUUID());
        // A missing entry or an entry from an older tick starts a new count of 1. For example, at
        // tick 200 the first three calls get counts 1, 2 and 3 and pass. The fourth sees count 3
        // and is refused, and the first call at tick 201 replaces the entry with count 1 again.
        if (limit == null || limit.tick() != now) {
            MOBILITY_ACTION_LIMITS.put(player.getUUID(), new MobilityRateLimit(now, 1));
            return true;
        }
        if (limit.count() >= MAX_MOBILITY_ACTIONS_PER_TICK) return false;
        // The record is immutable, so a new one with the count raised by one replaces the old
        // entry.
        MOBILITY_ACTION_LIMITS.put(player.getUUID(), new MobilityRateLimit(now, limit.count() + 1));
        return true;
    }

    private static boolean allowSkillAction(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) {
            return false;
        }
        long now = player.level().getGameTime();
        // Uses the same one-per-tick rule as allowUiAction but keeps its own map, so a UI action
        // and a skill action can both pass in the same tick.
        Long previous = LAST_SKILL_ACTION_TICK.put(player.getUUID(), now);
        return previous == null || previous != now;
    }

    private static void handleWeaponSkill(ServerPlayer player, WeaponSkillPayload payload) {
        if (!player.isAlive()) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Hand bytes other than HAND_MAIN and HAND_OFF are dropped before any item is looked up.
        if (payload.hand() != WeaponSkillPayload.HAND_MAIN && payload.hand() != WeaponSkillPayload.HAND_OFF) return;

        InteractionHand hand = payload.hand() == WeaponSkillPayload.HAND_OFF
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // If the item in the chosen hand does not implement WeaponSkill, the request does nothing.
        if (stack.getItem() instanceof WeaponSkill skill) {
            skill.activateSkill(level, player, stack, hand);
        }
    }

    private static void handleSecondaryWeaponSkill(ServerPlayer player, SecondaryWeaponSkillPayload payload) {
        if (!player.isAlive()) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (payload.hand() != SecondaryWeaponSkillPayload.HAND_MAIN && payload.hand() != SecondaryWeaponSkillPayload.HAND_OFF) return;

        InteractionHand hand = payload.hand() == SecondaryWeaponSkillPayload.HAND_OFF
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // Works like handleWeaponSkill but also needs hasSecondarySkill to be true before
        // activateSecondarySkill is called.
        if (stack.getItem() instanceof WeaponSkill skill && skill.hasSecondarySkill()) {
            skill.activateSecondarySkill(level, player, stack, hand);
        }
    }

    private static void handleItemActiveSkill(ServerPlayer player, ItemActiveSkillPayload payload) {
        if (!player.isAlive()) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (payload.hand() != ItemActiveSkillPayload.HAND_MAIN && payload.hand() != ItemActiveSkillPayload.HAND_OFF) return;
        InteractionHand hand = payload.hand() == ItemActiveSkillPayload.HAND_OFF
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof ItemActiveSkill skill) {
            // An alternate request on an item without an alternate skill is ignored; it does not
            // fall back to the primary item skill.
            if (payload.alternate()) {
                if (skill.hasAlternateItemSkill()) skill.activateAlternateItemSkill(level, player, stack, hand);
            } else {
                skill.activateItemSkill(level, player, stack, hand);
            }
        }
    }

    private static boolean allowArtifactUse(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return false;
        // The tick comes from the overworld, so players in every dimension are measured on the
        // same clock, and one use per player per tick passes.
        long now = player.server.overworld().getGameTime();
        var previous = LAST_ARTIFACT_USE_TICK.put(player.getUUID(), now);
        return previous == null || previous != now;
    }

    private static void handleArtifactUse(ServerPlayer player, ArtifactUsePayload payload) {
        if (!player.isAlive() || player.isSpectator()) return;
        var stack = player.getItemInHand(payload.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // The stack's ARTIFACT_ID component is turned into an ArtifactType. If no type is found,
        // or the credential check fails for this player, the not_yours message is shown on the
        // action bar and nothing is used.
        var type = ArtifactType.byId(stack.get(ModDataComponents.ARTIFACT_ID.get()));
        if (type == null || !ArtifactManager.validateCredential(player, type, stack)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.artifact.not_yours"), true);
            return;
        }
        // The hand chosen from payload.offhand() is passed on again, together with the bind flag
        // from the payload.
        ArtifactEffectManager.useFromKey(player, type,
                payload.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, payload.bind());
    }

    /**
     * Holds one player's mobility count for a single tick; a new record replaces it rather than
     * changing it.
     */
    private record MobilityRateLimit(long tick, int count) {}

    private static void handleArtifactAction(ServerPlayer player, ArtifactActionPayload payload) {
        // The steps run in this order: check the action range, find the artifact type, choose the
        // station mode, check the station at the position the client sent, then dispatch.
        if (payload.action() < ACTION_RECORD || payload.action() > ACTION_TUNE) return;

        ArtifactType type = ArtifactType.byId(payload.artifactId());
        if (type == null) return;

        // Upgrade and tune both need a tuning station; only record needs a record station.
        ArtifactStationBlock.Mode stationMode = payload.action() == ACTION_RECORD
                ? ArtifactStationBlock.Mode.RECORD
                : ArtifactStationBlock.Mode.TUNING;

        // If the station check fails, the player sees the no_station message and no artifact state
        // changes.
        if (!ArtifactStationBlock.validateStation(player, payload.stationPos(), stationMode)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.artifact.no_station"), true);
            return;
        }

        // The default branch cannot be reached, because the range check at the top already dropped
        // other values.
        switch (payload.action()) {
            case ACTION_RECORD -> ArtifactManager.claimOrReissue(player, type);
            case ACTION_UPGRADE -> ArtifactManager.upgrade(player, type);
            case ACTION_TUNE -> ArtifactManager.tune(player, type, payload.word());
            default -> {
            }
        }
    }

}
