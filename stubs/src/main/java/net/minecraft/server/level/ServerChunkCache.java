package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Stand-in for Minecraft's ServerChunkCache, not the class: a level's chunks and their generation.
 * A chunk's structure starts are laid out first: each structure set whose placement picks the
 * chunk starts one of its structures there, chosen by weight. Building it in full then records
 * the starts whose pieces reach it (from up to 8 chunks away) and builds those pieces' parts that
 * lie in it. A chunk within view of a player counts as loaded; the server's tick builds it in full
 * (generateAround) before the player's tick, and any other chunk is built the first time it is asked for.
 */
public class ServerChunkCache {
    /** How many chunks away a piece may reach from its start chunk. */
    private static final int MAX_REACH = 8;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState generatorState;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.level = level;
        this.generator = generator;
        this.generatorState = generator.createState(seed);
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return this.generatorState;
    }

    /** The chunk if it is loaded, built in full; null otherwise. Loads and generates nothing else. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return this.level.hasChunk(chunkX, chunkZ) ? generate(chunkX, chunkZ, ChunkStatus.FULL) : null;
    }

    /** The chunk generated up to the status; without create, only a chunk already that far. */
    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        LevelChunk known = this.chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (!create && (known == null || !known.getPersistedStatus().isOrAfter(status))) {
            return CompletableFuture.completedFuture(ChunkResult.error("Chunk not there when requested: " + new ChunkPos(chunkX, chunkZ)));
        }
        return CompletableFuture.completedFuture(ChunkResult.of(generate(chunkX, chunkZ, status)));
    }

    /** Builds in full each chunk within the radius of the position's chunk that is not built yet. */
    public void generateAround(BlockPos pos, int radius) {
        for (int x = (pos.getX() >> 4) - radius; x <= (pos.getX() >> 4) + radius; x++) {
            for (int z = (pos.getZ() >> 4) - radius; z <= (pos.getZ() >> 4) + radius; z++) {
                generate(x, z, ChunkStatus.FULL);
            }
        }
    }

    private LevelChunk generate(int chunkX, int chunkZ, ChunkStatus status) {
        LevelChunk chunk = this.chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(new ChunkPos(chunkX, chunkZ)));
        if (!chunk.getPersistedStatus().isOrAfter(ChunkStatus.STRUCTURE_STARTS)) {
            createStructureStarts(chunk);
            chunk.setPersistedStatus(ChunkStatus.STRUCTURE_STARTS);
        }
        if (status.isOrAfter(ChunkStatus.FULL) && !chunk.getPersistedStatus().isOrAfter(ChunkStatus.FULL)) {
            buildChunk(chunk);
            chunk.setPersistedStatus(ChunkStatus.FULL);
        }
        return chunk;
    }

    private void createStructureStarts(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        long seed = this.generatorState.getLevelSeed();
        for (Holder<StructureSet> holder : this.generatorState.possibleStructureSets()) {
            StructureSet set = holder.value();
            if (set.structures().isEmpty() || !set.placement().isStructureChunk(this.generatorState, pos.x, pos.z)) {
                continue;
            }
            RandomSource random = RandomSource.create(seed ^ pos.toLong());
            int total = set.structures().stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum();
            int roll = total > 0 ? random.nextInt(total) : 0;
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                roll -= entry.weight();
                if (roll < 0 || total <= 0) {
                    Structure structure = entry.structure().value();
                    StructureStart start = structure.generate(pos, seed);
                    if (start.isValid()) {
                        chunk.setStartForStructure(structure, start);
                    }
                    break;
                }
            }
        }
    }

    private void buildChunk(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        BoundingBox chunkBox = new BoundingBox(pos.getMinBlockX(), -64, pos.getMinBlockZ(), pos.getMaxBlockX(), 319, pos.getMaxBlockZ());
        StructureManager structureManager = new StructureManager();
        for (int dx = -MAX_REACH; dx <= MAX_REACH; dx++) {
            for (int dz = -MAX_REACH; dz <= MAX_REACH; dz++) {
                LevelChunk source = generate(pos.x + dx, pos.z + dz, ChunkStatus.STRUCTURE_STARTS);
                for (Map.Entry<Structure, StructureStart> entry : source.getAllStarts().entrySet()) {
                    StructureStart start = entry.getValue();
                    if (start.getBoundingBox().intersects(chunkBox)) {
                        chunk.addReferenceForStructure(entry.getKey(), source.getPos().toLong());
                        start.placeInChunk(this.level, structureManager, this.generator,
                                RandomSource.create(this.generatorState.getLevelSeed() ^ pos.toLong() * 31L), chunkBox, pos);
                    }
                }
            }
        }
    }
}
