package cn.calnelor.unknown_echoes.journal;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Locating structures for the journal: the outcome of a search, and the nearest structure among
 * those already loaded around a place.
 */
public final class ClueLocator {
    /** How many chunks around the place are looked at; only loaded ones count. */
    private static final int LOADED_RADIUS = 10;

    /** Whether a located structure was new to the journal. */
    public enum LocateResult {
        ADDED,
        ALREADY_KNOWN,
        NOT_FOUND
    }

    /** The result and, when one was found, the structure's id. */
    public record LocateOutcome(LocateResult result, @Nullable ResourceLocation structureId) {
    }

    /** A loaded structure: its id and the centre of its bounds. */
    public record LoadedStructureTarget(ResourceLocation id, BlockPos pos) {
    }

    private ClueLocator() {
    }

    /**
     * The nearest loaded start of one of the ids, the nearest of the preferred id when one of
     * those is loaded; null when none is.
     */
    @Nullable
    public static LoadedStructureTarget findNearestLoadedStructure(ServerLevel level, List<ResourceLocation> ids,
            @Nullable ResourceLocation preferredId, BlockPos origin) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ChunkPos center = new ChunkPos(origin);
        LoadedStructureTarget best = null;
        double bestDistance = Double.MAX_VALUE;
        boolean bestPreferred = false;
        for (int dx = -LOADED_RADIUS; dx <= LOADED_RADIUS; dx++) {
            for (int dz = -LOADED_RADIUS; dz <= LOADED_RADIUS; dz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(center.x + dx, center.z + dz);
                if (chunk == null) {
                    continue;
                }
                for (var entry : chunk.getAllStarts().entrySet()) {
                    ResourceLocation id = registry.getKey(entry.getKey());
                    StructureStart start = entry.getValue();
                    if (id == null || !ids.contains(id) || !start.isValid()) {
                        continue;
                    }
                    BlockPos pos = start.getBoundingBox().getCenter();
                    double distance = pos.distSqr(origin);
                    boolean preferred = id.equals(preferredId);
                    if (preferred && !bestPreferred || preferred == bestPreferred && distance < bestDistance) {
                        best = new LoadedStructureTarget(id, pos);
                        bestDistance = distance;
                        bestPreferred = preferred;
                    }
                }
            }
        }
        return best;
    }
}
