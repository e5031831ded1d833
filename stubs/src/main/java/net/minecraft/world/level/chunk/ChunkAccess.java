package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Stand-in for Minecraft's ChunkAccess, not the class: a chunk's generation state, the structure
 * starts it holds and, for each structure, the start chunks (packed) whose pieces reach into it.
 * The blocks themselves live in the level.
 */
public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();
    /**
     * Every chunk, a LevelChunk included, starts at EMPTY and keeps whatever status is set,
     * whereas Minecraft's LevelChunk always reports FULL.
     */
    private ChunkStatus status = ChunkStatus.EMPTY;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return this.chunkPos;
    }

    public ChunkStatus getPersistedStatus() {
        return this.status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return this.starts.get(structure);
    }

    /**
     * Storing a start or a reference marks nothing as unsaved here, unlike Minecraft's
     * ChunkAccess.
     */
    public void setStartForStructure(Structure structure, StructureStart start) {
        this.starts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(this.starts);
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        this.references.computeIfAbsent(structure, key -> new LongOpenHashSet()).add(startChunk);
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(this.references);
    }
}
