/*
 * Runs a step-by-step search, one per player, for the nearest generated structure that the player
 * has not yet logged in the current dimension, and records it as a journal clue. request checks
 * the asked-for ids against the player's clues and keeps those that have random-spread placements.
 * It then registers a SearchTask in the shared ACTIVE map, and each server tick calls searchNext
 * for every task. A step takes the next candidate chunk from the task's CandidateCursor and loads
 * it to structure-starts status. Only if a valid start is there is the chunk loaded fully, the
 * clue added and the Completion called. A task has at most one chunk load outstanding, and every
 * callback and event handler drops work for a task that is no longer the one mapped to its player.
 */
package cn.calnelor.unknown_echoes.journal;

import java.util.ArrayList;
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
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "unknown_echoes")
public final class ClueMapSearch {
    /**
     * Highest ring of placement-grid cells the cursor fills around the player; past it, the cursor
     * only hands out what is already queued.
     */
    private static final int MAX_RING = 128;
    /**
     * Once 512 candidates have been taken, the next step ends the search as NOT_FOUND.
     */
    private static final int MAX_CANDIDATES = 512;
    /**
     * Counts only consecutive failures of the structure-starts load; a successful load resets it,
     * and failures of the later full-chunk load are not counted.
     */
    private static final int MAX_CONSECUTIVE_ERRORS = 16;
    /**
     * One running search per player UUID. Chunk callbacks reach this map only through
     * server.execute. Handlers compare the mapped task with ==, so removing or replacing an entry
     * cancels any pending step of the old task.
     */
    private static final Map<UUID, SearchTask> ACTIVE = new HashMap<>();

    /**
     * STARTED when a task is registered, ALREADY_SEARCHING when the player already has one,
     * UNAVAILABLE when the player is not in a server level or no searchable unknown structure
     * remains.
     */
    public enum RequestResult {
        STARTED,
        ALREADY_SEARCHING,
        UNAVAILABLE
    }

    /**
     * Called at most once per task, from finish, and only if the player is online; it is not
     * called when a task is dropped without finishing, such as on logout, dimension change,
     * respawn or server stop.
     */
    @FunctionalInterface
    public interface Completion {
        void accept(ServerPlayer player, ClueLocator.LocateOutcome outcome);
    }

    private ClueMapSearch() {
    }

    /**
     * Starts only if at least one requested id is non-null, not yet a clue in this dimension,
     * present in the structure registry and placed by random spread in this level. The first step
     * runs before returning, so the completion can already have fired with NOT_FOUND when STARTED
     * comes back.
     */
    public static RequestResult request(ServerPlayer player, List<ResourceLocation> structureIds, ResourceLocation preferredId, Completion completion) {
        if (!(player.level() instanceof ServerLevel level)) {
            return RequestResult.UNAVAILABLE;
        }
        if (ACTIVE.containsKey(player.getUUID())) {
            return RequestResult.ALREADY_SEARCHING;
        }
        // Clues from other dimensions are ignored, so a structure logged elsewhere can still be
        // searched for here.
        Set<String> discoveredIds = new HashSet<>();
        String currentDimension = level.dimension().location().toString();
        for (ExplorationClue clue : JournalManager.getClues(player)) {
            if (clue.dimension().equals(currentDimension)) {
                discoveredIds.add(clue.structureId());
            }
        }

        // Ids are compared as strings because clues hold structure ids as strings; distinct keeps
        // each id from adding its targets twice.
        List<ResourceLocation> unknownIds = structureIds.stream()
                .filter(id -> id != null && !discoveredIds.contains(id.toString()))
                .distinct()
                .toList();
        if (unknownIds.isEmpty()) {
            return RequestResult.UNAVAILABLE;
        }

        Registry<Structure> structureRegistry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ChunkGeneratorStructureState structureState = level.getChunkSource().getGeneratorState();
        List<SearchTarget> targets = new ArrayList<>();
        for (ResourceLocation id : unknownIds) {
            Holder.Reference<Structure> holder = structureRegistry.getHolder(ResourceKey.create(Registries.STRUCTURE, id)).orElse(null);
            if (holder == null) {
                continue;
            }
            // Each random-spread placement of a structure becomes its own target; other placement
            // kinds are skipped.
            for (StructurePlacement placement : structureState.getPlacementsForStructure(holder)) {
                if (placement instanceof RandomSpreadStructurePlacement random) {
                    targets.add(new SearchTarget(id, holder.value(), random));
                }
            }
        }
        if (targets.isEmpty()) {
            return RequestResult.UNAVAILABLE;
        }

        // The preferred id is used only while still unknown; otherwise a random unknown id is
        // picked. That id may have produced no targets, in which case the cursor orders by
        // distance alone.
        ResourceLocation priority = preferredId != null && unknownIds.contains(preferredId)
                ? preferredId
                : unknownIds.get(player.getRandom().nextInt(unknownIds.size()));
        SearchTask task = new SearchTask(
                player.getUUID(),
                level.dimension(),
                level.getSeed(),
                player.blockPosition(),
                structureState,
                targets,
                priority,
                completion
        );
        // The task must be mapped before searchNext runs, since searchNext returns at once for any
        // task that is not the mapped one.
        ACTIVE.put(player.getUUID(), task);
        searchNext(player.server, task);
        return RequestResult.STARTED;
    }

    /**
     * Takes at most one candidate per call, right after request and then on every server tick. The
     * checks drop stale tasks, end the search if the dimension is gone, and wait while a load is
     * outstanding or until the tick set by deferNext.
     */
    private static void searchNext(MinecraftServer server, SearchTask task) {
        if (server.isStopped() || ACTIVE.get(task.playerId) != task) {
            return;
        }
        ServerLevel level = server.getLevel(task.dimension);
        if (level == null) {
            finish(server, task, new ClueLocator.LocateOutcome(ClueLocator.LocateResult.NOT_FOUND, null));
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null || !player.level().dimension().equals(task.dimension)) {
            ACTIVE.remove(task.playerId, task);
            return;
        }
        if (task.inFlight || level.getGameTime() < task.nextStepAt) {
            return;
        }
        if (task.searchedCandidates >= MAX_CANDIDATES) {
            finish(server, task, new ClueLocator.LocateOutcome(ClueLocator.LocateResult.NOT_FOUND, null));
            return;
        }

        // Null means every ring up to MAX_RING has been filled and nothing is left queued.
        Candidate candidate = task.cursor.next();
        if (candidate == null) {
            finish(server, task, new ClueLocator.LocateOutcome(ClueLocator.LocateResult.NOT_FOUND, null));
            return;
        }
        task.searchedCandidates++;
        // inFlight stays true until deferNext or finish, so ticks in between cannot start a second
        // load for this task.
        task.inFlight = true;

        // Chunk futures complete off-thread; results are handled back on the server thread.
        loadChunk(level, candidate.pos(), ChunkStatus.STRUCTURE_STARTS)
                .whenComplete((chunk, error) -> server.execute(() -> handleStructureStarts(server, task, level, candidate, chunk, error)));
    }

    /**
     * First stage of a candidate check, run on the server thread. Structure-starts status is
     * enough to tell whether the structure begins in this chunk, so a full load is requested only
     * when it does.
     */
    private static void handleStructureStarts(MinecraftServer server, SearchTask task, ServerLevel level, Candidate candidate, ChunkAccess chunk, Throwable error) {
        if (ACTIVE.get(task.playerId) != task) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null || !player.level().dimension().equals(task.dimension)) {
            ACTIVE.remove(task.playerId);
            return;
        }
        // An exception and an empty chunk result both count as errors; below the limit the search
        // moves to the next candidate on a later tick.
        if (error != null || chunk == null) {
            task.consecutiveErrors++;
            if (task.consecutiveErrors >= MAX_CONSECUTIVE_ERRORS) {
                finish(server, task, new ClueLocator.LocateOutcome(ClueLocator.LocateResult.NOT_FOUND, null));
                return;
            }
            deferNext(level, task);
            return;
        }
        task.consecutiveErrors = 0;
        StructureStart start = chunk.getStartForStructure(candidate.target().structure());
        // A missing or invalid start means this structure did not generate in the chunk.
        if (start == null || !start.isValid()) {
            deferNext(level, task);
            return;
        }

        // inFlight is still true, so ticks keep waiting until this second load resolves.
        loadChunk(level, candidate.pos(), ChunkStatus.FULL)
                .whenComplete((fullChunk, fullError) -> server.execute(() -> handleFullChunk(server, task, level, candidate, fullChunk, fullError)));
    }

    /**
     * Second stage: the start is read again from the full chunk, and its bounding-box center
     * becomes the clue position. Load failures here only defer to the next candidate.
     */
    private static void handleFullChunk(MinecraftServer server, SearchTask task, ServerLevel level, Candidate candidate, ChunkAccess chunk, Throwable error) {
        if (ACTIVE.get(task.playerId) != task) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player == null || !player.level().dimension().equals(task.dimension)) {
            ACTIVE.remove(task.playerId);
            return;
        }
        if (error != null || chunk == null) {
            deferNext(level, task);
            return;
        }
        StructureStart start = chunk.getStartForStructure(candidate.target().structure());
        if (start == null || !start.isValid()) {
            deferNext(level, task);
            return;
        }

        BlockPos referencePos = start.getBoundingBox().getCenter();
        ExplorationClue clue = new ExplorationClue(candidate.target().id().toString(), level.dimension().location().toString(), referencePos, false);
        // When addClue returns false the journal is not re-synced and the outcome is
        // ALREADY_KNOWN, still carrying the structure id.
        boolean added = JournalManager.addClue(player, clue);
        if (added) {
            JournalManager.syncJournal(player);
        }
        finish(server, task, new ClueLocator.LocateOutcome(added ? ClueLocator.LocateResult.ADDED : ClueLocator.LocateResult.ALREADY_KNOWN, candidate.target().id()));
    }

    /**
     * Frees the task for its next step no earlier than the next game tick, so each candidate check
     * spans at least one tick.
     */
    private static void deferNext(ServerLevel level, SearchTask task) {
        task.inFlight = false;
        task.nextStepAt = level.getGameTime() + 1L;
    }

    /**
     * Loads or generates the chunk up to the given status (true allows creating it) and maps an
     * unavailable result to null.
     */
    private static CompletableFuture<ChunkAccess> loadChunk(ServerLevel level, ChunkPos pos, ChunkStatus status) {
        try {
            return level.getChunkSource().getChunkFuture(pos.x, pos.z, status, true)
                    .thenApply(result -> result.orElse(null));
        } catch (Throwable error) {
            // A synchronous throw becomes a failed future, so callers handle it on the same
            // whenComplete path as an asynchronous failure.
            return CompletableFuture.failedFuture(error);
        }
    }

    /**
     * Runs the completion only when the entry it removes is this task, so one task's completion
     * cannot run twice.
     */
    private static void finish(MinecraftServer server, SearchTask task, ClueLocator.LocateOutcome outcome) {
        if (ACTIVE.remove(task.playerId) != task) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(task.playerId);
        if (player != null) {
            task.completion.accept(player, outcome);
        }
    }

    /**
     * Logout, dimension change and respawn drop the task without a completion; a load still in
     * flight then finds no matching entry and stops.
     */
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
        for (SearchTask task : List.copyOf(ACTIVE.values())) {
            searchNext(server, task);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Tasks are dropped without completions; the map is static, so it would otherwise outlive
        // the server instance.
        ACTIVE.clear();
    }

    private record SearchTarget(ResourceLocation id, Structure structure, RandomSpreadStructurePlacement placement) {
    }

    /**
     * distanceSquared is in blocks squared, between the candidate's chunk center and the middle of
     * the player's starting chunk.
     */
    private record Candidate(ChunkPos pos, SearchTarget target, double distanceSquared) {
    }

    /**
     * State of one player's search. The cursor is built from the position at request time, so
     * later movement does not re-center the search.
     */
    private static final class SearchTask {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final CandidateCursor cursor;
        private final Completion completion;
        /**
         * Game time before which searchNext takes no new candidate; it starts at zero, so the
         * first step is immediate.
         */
        private long nextStepAt;
        private boolean inFlight;
        private int searchedCandidates;
        private int consecutiveErrors;

        private SearchTask(UUID playerId, ResourceKey<Level> dimension, long seed, BlockPos origin, ChunkGeneratorStructureState structureState, List<SearchTarget> targets, ResourceLocation preferredId, Completion completion) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.cursor = new CandidateCursor(origin, seed, structureState, targets, preferredId);
            this.completion = completion;
        }
    }

    /**
     * Produces candidate chunks lazily, ring by ring of placement-grid cells around the origin
     * chunk. The queue hands out the preferred structure's candidates before any others, and
     * within each group the nearest first.
     */
    private static final class CandidateCursor {
        private final ChunkPos originChunk;
        private final long seed;
        private final ChunkGeneratorStructureState structureState;
        private final List<SearchTarget> targets;
        private final ResourceLocation preferredId;
        private final Set<CandidateKey> seen = new HashSet<>();
        private final PriorityQueue<Candidate> pending;
        private int ring;

        private CandidateCursor(BlockPos origin, long seed, ChunkGeneratorStructureState structureState, List<SearchTarget> targets, ResourceLocation preferredId) {
            this.originChunk = new ChunkPos(origin);
            this.seed = seed;
            this.structureState = structureState;
            this.targets = List.copyOf(targets);
            this.preferredId = preferredId;
            // Candidates of the preferred structure come first, then the nearest ones.
            this.pending = new PriorityQueue<>(Comparator
                    .comparing((Candidate candidate) -> !candidate.target().id().equals(preferredId))
                    .thenComparingDouble(Candidate::distanceSquared));
        }

        /**
         * Returns null only after rings past MAX_RING have been filled and the queue is empty;
         * past MAX_RING, queued candidates are returned without the distance bound.
         */
        @Nullable
        private Candidate next() {
            // Expand ring by ring until the best pending candidate is no farther than anything still unsearched.
            while (ring <= MAX_RING) {
                if (pending.isEmpty()) {
                    fillRing(ring++);
                    continue;
                }
                // The head can be a far preferred candidate while nearer others wait behind it;
                // rings keep filling until the head's distance is within the bound or MAX_RING is
                // passed.
                if (pending.peek().distanceSquared() <= minUnsearchedDistanceSquared()) {
                    return pending.remove();
                }
                fillRing(ring++);
            }
            return pending.isEmpty() ? null : pending.remove();
        }

        /**
         * Gives, in blocks squared, how near the next unfilled ring can reach the origin, as the
         * smallest value over all targets. For each target it uses the grid cells ring steps from
         * the origin's cell and the nearer of their x or z distances.
         */
        private double minUnsearchedDistanceSquared() {
            double minimum = Double.MAX_VALUE;
            for (SearchTarget target : targets) {
                int spacing = target.placement().spacing();
                int gridX = Math.floorDiv(originChunk.x, spacing);
                int gridZ = Math.floorDiv(originChunk.z, spacing);
                // With spacing 32, origin chunk x 10 (middle block 168) and ring 1: gridX is 0,
                // minChunkX is -1 (center -8) and maxChunkX is 32 (center 520), so xDistance is
                // min(176, 352) = 176.
                int minChunkX = (gridX - ring) * spacing + spacing - 1;
                int maxChunkX = (gridX + ring) * spacing;
                int minChunkZ = (gridZ - ring) * spacing + spacing - 1;
                int maxChunkZ = (gridZ + ring) * spacing;
                double xDistance = Math.min(
                        Math.abs(chunkCenter(minChunkX) - originChunk.getMiddleBlockX()),
                        Math.abs(chunkCenter(maxChunkX) - originChunk.getMiddleBlockX()));
                double zDistance = Math.min(
                        Math.abs(chunkCenter(minChunkZ) - originChunk.getMiddleBlockZ()),
                        Math.abs(chunkCenter(maxChunkZ) - originChunk.getMiddleBlockZ()));
                // Reaching the ring's border needs only one axis, so the smaller squared axis
                // distance is used.
                minimum = Math.min(minimum, Math.min(xDistance * xDistance, zDistance * zDistance));
            }
            return minimum;
        }

        private static double chunkCenter(int chunkCoordinate) {
            return chunkCoordinate * 16.0D + 8.0D;
        }

        /**
         * Radius 0 is the single origin cell; radius r > 0 covers the 8r border cells of the
         * (2r+1)-wide square, each visited once per target.
         */
        private void fillRing(int radius) {
            for (int gridZ = -radius; gridZ <= radius; gridZ++) {
                for (int gridX = -radius; gridX <= radius; gridX++) {
                    // Only the outer border of the square belongs to this ring.
                    if (radius > 0 && Math.max(Math.abs(gridX), Math.abs(gridZ)) != radius) {
                        continue;
                    }
                    for (SearchTarget target : targets) {
                        RandomSpreadStructurePlacement placement = target.placement();
                        // Each step of spacing chunks from the origin chunk moves one grid cell;
                        // getPotentialStructureChunk gives the chunk in that cell where this
                        // placement would try to start the structure for the seed.
                        ChunkPos candidatePos = placement.getPotentialStructureChunk(
                                seed,
                                originChunk.x + gridX * placement.spacing(),
                                originChunk.z + gridZ * placement.spacing()
                        );
                        // Chunks the placement rejects are skipped, and the seen key drops a chunk
                        // already queued for the same structure id, even when reached through
                        // another placement of that structure.
                        if (!placement.isStructureChunk(structureState, candidatePos.x, candidatePos.z)
                                || !seen.add(new CandidateKey(target.id(), candidatePos.toLong()))) {
                            continue;
                        }
                        // Same formula as chunkCenter, measured from the origin chunk's middle
                        // block.
                        double centerX = candidatePos.x * 16.0D + 8.0D;
                        double centerZ = candidatePos.z * 16.0D + 8.0D;
                        double dx = centerX - originChunk.getMiddleBlockX();
                        double dz = centerZ - originChunk.getMiddleBlockZ();
                        pending.add(new Candidate(candidatePos, target, dx * dx + dz * dz));
                    }
                }
            }
        }
    }

    /**
     * The chunk position is packed by ChunkPos.toLong; keeping the id in the key lets different
     * structures in one chunk be queued separately.
     */
    private record CandidateKey(ResourceLocation structureId, long chunkPos) {
    }
}
