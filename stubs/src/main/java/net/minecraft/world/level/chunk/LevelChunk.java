package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's LevelChunk, not the class: a chunk of a level (the stand-in keeps one
 * kind of chunk through every step of its generation).
 */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos chunkPos) {
        super(chunkPos);
    }
}
