package cn.calnelor.unknown_echoes.world.structure;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Utility class for querying structure data from loaded chunks only.
 */
public final class LoadedStructureLookup {
    private LoadedStructureLookup() {}

    /**
     * Gets all structures with a piece at the given position, from loaded chunks only.
     * Returns an empty set if the chunk is not loaded.
     */
    public static Set<Structure> structuresAt(ServerLevel level, BlockPos pos, java.util.function.Predicate<Structure> filter) {
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding toward negative
        // infinity (x = -1 gives chunk -1). getChunkNow does not load or generate a chunk; it
        // returns null when the chunk is not loaded.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return Set.of();
        Set<Structure> out = new HashSet<>();
        // References map each structure to the packed start-chunk positions of starts whose pieces
        // reach this chunk, so the start may live in a neighbouring chunk.
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            Structure structure = entry.getKey();
            if (!filter.test(structure)) continue;
            for (Long packedStartPos : entry.getValue()) {
                StructureStart start = getLoadedStart(level, structure, packedStartPos);
                if (start == null || !containsPiece(start, pos)) continue;
                out.add(structure);
                // One matching start is enough to add the structure, so later starts for it are
                // skipped.
                break;
            }
        }
        return out;
    }

    /**
     * Gets the structure start at the given position, from loaded chunks only.
     * Returns null if no matching structure start is found.
     */
    public static StructureStart loadedStructureStartAt(ServerLevel level, BlockPos pos, java.util.function.Predicate<Structure> filter) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return null;
        // Starts held by this chunk are checked before references. The first match in the map's
        // iteration order is returned.
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            StructureStart start = entry.getValue();
            if (filter.test(entry.getKey()) && start != null && containsPiece(start, pos)) return start;
        }
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            if (!filter.test(entry.getKey())) continue;
            for (Long packedStartPos : entry.getValue()) {
                StructureStart start = getLoadedStart(level, entry.getKey(), packedStartPos);
                if (start != null && containsPiece(start, pos)) return start;
            }
        }
        return null;
    }

    /**
     * Gets the bounding box of the structure at the given position, from loaded chunks only.
     * Returns null if no matching structure is found.
     */
    public static BoundingBox loadedStructureBoundsAt(ServerLevel level, BlockPos pos, java.util.function.Predicate<Structure> filter) {
        StructureStart start = loadedStructureStartAt(level, pos, filter);
        if (start == null) return null;
        // Returns null when the start has no pieces, because there is nothing to encapsulate.
        return BoundingBox.encapsulatingBoxes(start.getPieces().stream()
                .map(StructurePiece::getBoundingBox)
                .toList())
                .orElse(null);
    }

    /**
     * Checks if there may be a structure at the given position.
     * Returns true if the chunk or a referenced start chunk is not loaded, or if any matching structure's bounds contain the pos.
     */
    public static boolean mayContainStructureAt(ServerLevel level, BlockPos pos, java.util.function.Predicate<Structure> filter) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // Unlike the other methods, unknown counts as a hit here: an unloaded chunk or start chunk
        // returns true. This method also tests the start's whole bounding box rather than each
        // piece.
        if (chunk == null) return true;
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            Structure structure = entry.getKey();
            if (!filter.test(structure)) continue;
            for (Long packedStartPos : entry.getValue()) {
                ChunkPos startPos = new ChunkPos(packedStartPos);
                LevelChunk startChunk = level.getChunkSource().getChunkNow(startPos.x, startPos.z);
                if (startChunk == null) return true;
                StructureStart start = startChunk.getStartForStructure(structure);
                if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) return true;
            }
        }
        return false;
    }

    /**
     * Checks if there is a structure piece with the given tag at the position, from loaded chunks only.
     */
    public static boolean hasStructurePieceAt(ServerLevel level, BlockPos pos, TagKey<Structure> tag) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return false;
        // Structures are wrapped as registry holders to test tag membership.
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            Structure structure = entry.getKey();
            if (!registry.wrapAsHolder(structure).is(tag)) continue;
            for (Long packedStartPos : entry.getValue()) {
                StructureStart start = getLoadedStart(level, structure, packedStartPos);
                // getLoadedStart has already rejected invalid starts, so only piece boxes are
                // tested here.
                if (start != null && start.getPieces().stream().anyMatch(piece -> piece.getBoundingBox().isInside(pos))) return true;
            }
        }
        return false;
    }

    /**
     * Null when the start chunk is not loaded or its start is missing or invalid. Callers treat
     * that as no structure.
     */
    private static StructureStart getLoadedStart(ServerLevel level, Structure structure, long packedStartPos) {
        ChunkPos startPos = new ChunkPos(packedStartPos);
        LevelChunk startChunk = level.getChunkSource().getChunkNow(startPos.x, startPos.z);
        if (startChunk == null) return null;
        StructureStart start = startChunk.getStartForStructure(structure);
        return start != null && start.isValid() ? start : null;
    }

    private static boolean containsPiece(StructureStart start, BlockPos pos) {
        return start.isValid() && start.getPieces().stream().anyMatch(piece -> piece.getBoundingBox().isInside(pos));
    }
}
