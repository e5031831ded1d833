/*
 * Finds the closest generated start of a chosen structure around a player and records its center
 * as a journal clue, spreading the work over server ticks. request stores one SearchTask per
 * player in ACTIVE and runs a first step. The tick handler then drives later steps: each asks the
 * task's CandidateCursor for the next closest chunk where the structure's random-spread placement
 * can start, loads that chunk asynchronously up to structure starts, and handles the result back
 * on the server thread. A search ends when a start is recorded, when limits or repeated chunk
 * errors stop it, or when the player logs out, changes dimension or respawns.
 */
package cn.calnelor.unknown_echoes.journal;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.beacon.AbyssBeaconBlock;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Chunk completions are routed through server.execute, so ACTIVE and each SearchTask's mutable
 * fields are handled on the server thread, as the event handlers are.
 */
@EventBusSubscriber(modid = "unknown_echoes")
public final class AbyssBeaconClueSearch {
    /**
     * Search limits; if nothing is found within them, the journal clue is unavailable.
     */
    private static final int MAX_RING = 128;
    /**
     * Caps the chunk loads one request may trigger, counted in searchNext before each load whether
     * or not the chunk holds a start.
     */
    private static final int MAX_CANDIDATES = 512;
    /**
     * Counts only uninterrupted failures, because handleCandidate resets the counter after any
     * chunk that loads.
     */
    private static final int MAX_CONSECUTIVE_ERRORS = 16;

    /**
     * request itself returns only SEARCHING or UNAVAILABLE; ADDED and ALREADY_KNOWN come from
     * record and reach the player as a chat message when the search ends.
     */
    public enum RequestResult { ADDED, ALREADY_KNOWN, SEARCHING, UNAVAILABLE }

    /**
     * At most one task per player. Handlers compare the stored task by identity, so a step for a
     * task that was removed or replaced becomes a no-op.
     */
    private static final Map<UUID, SearchTask> ACTIVE = new HashMap<>();
    private AbyssBeaconClueSearch() {}

    public static RequestResult request(ServerPlayer player, ResourceLocation structureId) {
        if (!(player.level() instanceof ServerLevel level)) return RequestResult.UNAVAILABLE;
        // A second request during a search does not restart it; the running task keeps its
        // original origin and progress.
        if (ACTIVE.containsKey(player.getUUID())) return RequestResult.SEARCHING;

        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Holder.Reference<Structure> holder = registry.getHolder(ResourceKey.create(Registries.STRUCTURE, structureId)).orElse(null);
        if (holder == null) return RequestResult.UNAVAILABLE;

        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        List<RandomSpreadStructurePlacement> placements = state.getPlacementsForStructure(holder).stream()
            .filter(RandomSpreadStructurePlacement.class::isInstance)
            .map(RandomSpreadStructurePlacement.class::cast).toList();
        // Only random-spread placements can be enumerated by CandidateCursor, so a structure
        // placed any other way is reported unavailable.
        if (placements.isEmpty()) return RequestResult.UNAVAILABLE;

        SearchTask task = new SearchTask(player.getUUID(), level.dimension(), structureId,
            holder.value(), player.blockPosition(), level.getSeed(), state, placements);
        ACTIVE.put(player.getUUID(), task);
        // Runs the first step at once instead of waiting for the next tick.
        searchNext(player.server, task);
        return RequestResult.SEARCHING;
    }

    private static RequestResult record(ServerPlayer player, ServerLevel level, ResourceLocation structureId, BlockPos pos) {
        boolean added = JournalManager.addClue(player, new ExplorationClue(structureId.toString(), level.dimension().location().toString(), pos, false));
        // A clue that is already known is not synced again.
        if (!added) return RequestResult.ALREADY_KNOWN;
        JournalManager.syncJournal(player);
        return RequestResult.ADDED;
    }

    private static void searchNext(MinecraftServer server, SearchTask task) {
        // The identity check drops steps for tasks that were cancelled or superseded.
        if (server.isStopped() || ACTIVE.get(task.playerId) != task) return;
        ServerLevel level = server.getLevel(task.dimension);
        if (level == null) { finishUnavailable(server, task); return; }
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null || !player.level().dimension().equals(task.dimension)) {
            // The two-argument remove deletes the entry only if it still maps to this task.
            ACTIVE.remove(task.playerId, task);
            return;
        }
        // inFlight keeps exactly one chunk load outstanding per task, and nextStepAt spaces steps:
        // after deferNext at game time 1000, nextStepAt is 1001, so a step attempted at 1000
        // returns early.
        if (task.inFlight || level.getGameTime() < task.nextStepAt) return;
        if (task.searchedCandidates >= MAX_CANDIDATES) { finishUnavailable(server, task); return; }

        ChunkPos candidate = task.cursor.next();
        if (candidate == null) { finishUnavailable(server, task); return; }
        task.searchedCandidates++;
        task.inFlight = true;

        loadChunk(level, candidate, ChunkStatus.STRUCTURE_STARTS)
            .whenComplete((chunk, error) -> server.execute(() -> handleCandidate(server, task, level, chunk, error)));
    }

    /**
     * Returns a future that completes with the chunk, or with null when the chunk result holds
     * none. A synchronous exception becomes a failed future, so every failure takes the same path
     * into handleCandidate.
     */
    private static CompletableFuture<ChunkAccess> loadChunk(ServerLevel level, ChunkPos candidate, ChunkStatus requiredStatus) {
        try {
            return level.getChunkSource().getChunkFuture(candidate.x, candidate.z, requiredStatus, true)
                .thenApply(result -> result.orElse(null));
        } catch (Throwable throwable) {
            return CompletableFuture.failedFuture(throwable);
        }
    }

    private static void handleCandidate(MinecraftServer server, SearchTask task, ServerLevel level, ChunkAccess chunk, Throwable error) {
        if (ACTIVE.get(task.playerId) != task) return;
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null || !player.level().dimension().equals(task.dimension)) {
            // The task was just confirmed as the current entry, so an unconditional remove affects
            // only this task. No message is sent because the player is gone or elsewhere.
            ACTIVE.remove(task.playerId);
            return;
        }
        // A null chunk counts as an error just like an exception. Below the limit, the candidate
        // is skipped and the next step is scheduled.
        if (error != null || chunk == null) {
            task.consecutiveErrors++;
            if (task.consecutiveErrors >= MAX_CONSECUTIVE_ERRORS) {
                UnknownEchoes.LOGGER.error("Abyss beacon clue search stopped after repeated chunk errors", error);
                finishUnavailable(server, task);
            } else deferNext(level, task);
            return;
        }
        task.consecutiveErrors = 0;
        // Reaching STRUCTURE_STARTS is enough for starts to be present, so the chunk is never
        // fully generated.
        StructureStart start = chunk.getStartForStructure(task.target);
        if (start == null || !start.isValid()) { deferNext(level, task); return; }

        BlockPos target = start.getBoundingBox().getCenter();
        // Starts whose center already has a completed beacon for this player are skipped so the
        // search moves on to the next nearest.
        if (AbyssBeaconBlock.hasCompletedAtStructureCenter(player, level, target)) {
            deferNext(level, task);
            return;
        }
        RequestResult result = record(player, level, task.structureId, target);
        // inFlight is left set, but the task is no longer in ACTIVE, so nothing steps it again.
        ACTIVE.remove(task.playerId);
        player.displayClientMessage(Component.translatable(result == RequestResult.ADDED
            ? "message.unknown_echoes.completion.abyss_clue_added"
            : "message.unknown_echoes.completion.abyss_clue_known"), true);
    }

    private static void deferNext(ServerLevel level, SearchTask task) {
        task.inFlight = false;
        task.nextStepAt = level.getGameTime() + 1L;
    }

    private static void finishUnavailable(MinecraftServer server, SearchTask task) {
        // Only the call that actually removes this task sends the message, so a repeated or stale
        // finish stays silent.
        if (ACTIVE.remove(task.playerId) != task) return;
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.completion.abyss_clue_unavailable"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Iterates over a copy because searchNext can remove entries from ACTIVE during the loop.
        for (SearchTask task : List.copyOf(ACTIVE.values())) searchNext(server, task);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
    }

    private static final class SearchTask {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final ResourceLocation structureId;
        private final Structure target;
        private final CandidateCursor cursor;
        /**
         * Game time before which no new step starts.
         */
        private long nextStepAt;
        private boolean inFlight;
        /**
         * Candidates already handed out, checked against MAX_CANDIDATES.
         */
        private int searchedCandidates;
        private int consecutiveErrors;

        private SearchTask(UUID playerId, ResourceKey<Level> dimension, ResourceLocation structureId, Structure target,
                           BlockPos origin, long seed, ChunkGeneratorStructureState state,
                           List<RandomSpreadStructurePlacement> placements) {
            this.playerId = playerId; this.dimension = dimension; this.structureId = structureId;
            this.target = target; this.cursor = new CandidateCursor(origin, seed, state, placements);
        }
    }

    /**
     * Yields candidate start chunks in order of horizontal distance from the origin block. Rings
     * of placement regions are added only until the closest pending candidate is provably no
     * farther than anything in the regions not yet added.
     */
    private static final class CandidateCursor {
        private final BlockPos origin;
        private final ChunkPos originChunk;
        private final long seed;
        private final ChunkGeneratorStructureState state;
        private final List<RandomSpreadStructurePlacement> placements;
        /**
         * Packed chunk positions, so a chunk reachable from several placements or rings is queued
         * only once.
         */
        private final Set<Long> seen = new HashSet<>();
        private final PriorityQueue<Candidate> pending = new PriorityQueue<>(Comparator.comparingDouble(Candidate::distanceSquared));
        /**
         * Index of the next ring to fill; rings 0 through MAX_RING are filled at most once each.
         */
        private int ring;

        private CandidateCursor(BlockPos origin, long seed, ChunkGeneratorStructureState state,
                                List<RandomSpreadStructurePlacement> placements) {
            this.origin = origin.immutable();
            this.originChunk = new ChunkPos(origin);
            this.seed = seed;
            this.state = state;
            this.placements = List.copyOf(placements);
        }

        /**
         * Returns null once all rings are filled and the queue is empty. Ring 0 is always filled
         * first because the queue starts empty.
         */
        @Nullable
        private ChunkPos next() {
            while (ring <= MAX_RING) {
                if (pending.isEmpty()) {
                    fillRing(ring++);
                    continue;
                }
                Candidate best = pending.peek();
                if (best.distanceSquared() <= minUnsearchedDistanceSquared()) return pending.remove().pos();
                fillRing(ring++);
            }
            // After the last ring, remaining candidates are drained in distance order without the
            // bound check.
            return pending.isEmpty() ? null : pending.remove().pos();
        }

        /**
         * Visits the region offsets whose Chebyshev distance is exactly radius, 8 × radius cells
         * for radius above zero (16 for radius 2) and only the origin cell for radius 0. For each
         * placement and cell it asks that region for its one possible start chunk and keeps it
         * only if isStructureChunk accepts it.
         */
        private void fillRing(int radius) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    for (RandomSpreadStructurePlacement placement : placements) {
                        ChunkPos candidate = placement.getPotentialStructureChunk(seed,
                            originChunk.x + dx * placement.spacing(), originChunk.z + dz * placement.spacing());
                        if (placement.isStructureChunk(state, candidate.x, candidate.z) && seen.add(candidate.toLong())) {
                            pending.add(new Candidate(candidate, distanceSquared(candidate)));
                        }
                    }
                }
            }
        }

        /**
         * Lower bound on the squared distance to any chunk in ring `ring`, which is still
         * unfilled. Any such chunk lies in an edge region along x or z, so it is at least as far
         * as the nearer inner edge chunk on that axis. Example: spacing 32, origin chunk x 5 at
         * block 88, region 0, ring 1 gives edge chunks -1 and 32, centers -8 and 520, so dx is 96.
         */
        private double minUnsearchedDistanceSquared() {
            double minimum = Double.MAX_VALUE;
            for (RandomSpreadStructurePlacement placement : placements) {
                int spacing = placement.spacing();
                int regionX = Math.floorDiv(originChunk.x, spacing);
                int regionZ = Math.floorDiv(originChunk.z, spacing);
                int minX = (regionX - ring) * spacing + spacing - 1;
                int maxX = (regionX + ring) * spacing;
                int minZ = (regionZ - ring) * spacing + spacing - 1;
                int maxZ = (regionZ + ring) * spacing;
                double dx = Math.min(Math.abs(chunkCenter(minX) - origin.getX()), Math.abs(chunkCenter(maxX) - origin.getX()));
                double dz = Math.min(Math.abs(chunkCenter(minZ) - origin.getZ()), Math.abs(chunkCenter(maxZ) - origin.getZ()));
                // Taking the smaller axis keeps the bound valid whichever axis puts a chunk in the
                // ring. The smallest value across placements is kept.
                minimum = Math.min(minimum, Math.min(dx * dx, dz * dz));
            }
            return minimum;
        }

        private double distanceSquared(ChunkPos candidate) {
            double x = chunkCenter(candidate.x) - origin.getX();
            double z = chunkCenter(candidate.z) - origin.getZ();
            return x * x + z * z;
        }

        /**
         * Block coordinate of a chunk's middle, for example chunk -1 maps to -8.
         */
        private static double chunkCenter(int chunkCoordinate) { return chunkCoordinate * 16.0 + 8.0; }

        private record Candidate(ChunkPos pos, double distanceSquared) {}
    }
}
