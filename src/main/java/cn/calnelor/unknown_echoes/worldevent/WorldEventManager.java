package cn.calnelor.unknown_echoes.worldevent;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.ecology.RealmWorldEventEcologyManager;
import cn.calnelor.unknown_echoes.ecology.RealmWorldEventFloraManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Runs the world events of the three realms (the overworld, the Echo Realm and Deep Echoes) over
 * the server's ticks. Every START_INTERVAL_TICKS a realm with a player in it starts one of its
 * two events that is not running, near a random player; each lasts DURATION_TICKS and then rests
 * at least one interval. While one runs, a travel event has the realm's flora and residents answer
 * it every RESPONSE_INTERVAL_TICKS, and an ambient event presents itself to the players around it
 * every PRESENT_INTERVAL_TICKS. Events are kept in memory per level and are never saved.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class WorldEventManager {
    public static final int START_INTERVAL_TICKS = 1200;
    public static final int DURATION_TICKS = 2400;
    public static final int RESPONSE_INTERVAL_TICKS = 200;
    /** Half the shortest effect an ambient event gives (Glowing, 30), so each is renewed before it lapses. */
    public static final int PRESENT_INTERVAL_TICKS = 15;
    /** An event starts up to this many blocks from its player on each horizontal axis. */
    public static final int CENTER_SPREAD = 24;

    private static final Map<ServerLevel, List<ActiveEvent>> ACTIVE_EVENTS = new WeakHashMap<>();

    private WorldEventManager() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        RealmHabitatChimeBlock.Mode realm = RealmHabitatChimeBlock.modeForDimension(level);
        if (realm == null) {
            return;
        }
        long now = level.getGameTime();
        List<ActiveEvent> events = ACTIVE_EVENTS.computeIfAbsent(level, ignored -> new ArrayList<>());
        // An event that ends on this tick still counts as running here, so it rests an interval
        // before it can start again.
        if (now % START_INTERVAL_TICKS == 0 && !level.players().isEmpty()) {
            List<WorldEventType> idle = new ArrayList<>(typesFor(realm));
            idle.removeIf(type -> events.stream().anyMatch(active -> active.type() == type));
            if (!idle.isEmpty()) {
                ServerPlayer player = level.players().get(level.random.nextInt(level.players().size()));
                BlockPos center = player.blockPosition().offset(
                        level.random.nextInt(CENTER_SPREAD * 2 + 1) - CENTER_SPREAD, 0,
                        level.random.nextInt(CENTER_SPREAD * 2 + 1) - CENTER_SPREAD);
                events.add(new ActiveEvent(idle.get(level.random.nextInt(idle.size())), center, now, now + DURATION_TICKS));
            }
        }
        events.removeIf(active -> now >= active.endTime());
        for (ActiveEvent active : events) {
            run(level, active, now - active.startTime());
        }
    }

    private static void run(ServerLevel level, ActiveEvent active, long age) {
        WorldEventType type = active.type();
        if (age % RESPONSE_INTERVAL_TICKS == 0) {
            if (RealmWorldEventFloraManager.supports(type)) {
                RealmWorldEventFloraManager.respond(level, type, active.center());
            }
            if (RealmWorldEventEcologyManager.supports(type)) {
                RealmWorldEventEcologyManager.respond(level, type, active.center());
            }
        }
        if (age % PRESENT_INTERVAL_TICKS == 0 && RealmAmbientEventManager.supports(type)) {
            double radiusSqr = RealmAmbientEventManager.EVENT_RADIUS * (double) RealmAmbientEventManager.EVENT_RADIUS;
            List<ServerPlayer> nearby = level.players().stream()
                    .filter(player -> !player.isSpectator() && horizontalDistanceSqr(player.blockPosition(), active.center()) <= radiusSqr)
                    .toList();
            RealmAmbientEventManager.present(level, type, active.center(), nearby);
        }
    }

    /** The nearest running travel event (one that flora and residents answer) within the radius. */
    @Nullable
    public static WorldEventSignal findNearestTravelEvent(ServerLevel level, BlockPos origin, int radius) {
        return findNearest(level, origin, radius, RealmWorldEventEcologyManager::supports);
    }

    /** The nearest running ambient event within the radius. */
    @Nullable
    public static WorldEventSignal findNearestAmbientEvent(ServerLevel level, BlockPos origin, int radius) {
        return findNearest(level, origin, radius, RealmAmbientEventManager::supports);
    }

    @Nullable
    private static WorldEventSignal findNearest(ServerLevel level, BlockPos origin, int radius, Predicate<WorldEventType> kind) {
        WorldEventSignal nearest = null;
        double nearestDistanceSqr = (double) radius * radius;
        for (ActiveEvent active : ACTIVE_EVENTS.getOrDefault(level, List.of())) {
            double distanceSqr = active.center().distSqr(origin);
            if (kind.test(active.type()) && level.getGameTime() < active.endTime() && distanceSqr <= nearestDistanceSqr) {
                nearest = new WorldEventSignal(active.type(), active.center());
                nearestDistanceSqr = distanceSqr;
            }
        }
        return nearest;
    }

    /** Each realm's travel event and ambient event. */
    private static List<WorldEventType> typesFor(RealmHabitatChimeBlock.Mode realm) {
        return switch (realm) {
            case WAYFARER -> List.of(WorldEventType.FAR_BELL_PROCESSION, WorldEventType.METEOR_AFTERGLOW);
            case CONFLUENCE -> List.of(WorldEventType.MEMORY_FIREFLY_TIDE, WorldEventType.ECHO_STORM);
            case INTERLAYER -> List.of(WorldEventType.INTERLAYER_RESPITE, WorldEventType.STRATA_AFTERSHOCK);
        };
    }

    private static double horizontalDistanceSqr(BlockPos pos, BlockPos center) {
        double dx = pos.getX() - center.getX();
        double dz = pos.getZ() - center.getZ();
        return dx * dx + dz * dz;
    }

    /** What a search reports: the event's type and centre. */
    public record WorldEventSignal(WorldEventType type, BlockPos center) {
    }

    private record ActiveEvent(WorldEventType type, BlockPos center, long startTime, long endTime) {
    }
}
