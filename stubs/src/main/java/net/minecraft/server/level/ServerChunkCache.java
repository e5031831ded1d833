package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft's ServerChunkCache, not the class: the chunks of a server level. A
 * chunk's data is kept for good; it is reachable while the chunk is loaded (near a player).
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk at these chunk coordinates if it is loaded, without loading it; else null. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        if (!this.level.hasChunk(chunkX, chunkZ)) {
            return null;
        }
        return this.chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk());
    }
}
