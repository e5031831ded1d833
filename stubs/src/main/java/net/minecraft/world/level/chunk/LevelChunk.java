package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Stand-in for Minecraft's LevelChunk, not the class: one chunk of a level, holding the starts of
 * the structures world generation placed in it (block states live with the level).
 */
public class LevelChunk {
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    /** The structures that start in this chunk, with their starts. */
    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(this.starts);
    }

    /** World generation placed a structure starting in this chunk. */
    public void setStartForStructure(Structure structure, StructureStart start) {
        this.starts.put(structure, start);
    }
}
