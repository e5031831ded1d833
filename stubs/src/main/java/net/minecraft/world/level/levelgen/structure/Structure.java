package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's Structure, not the class: a structure that world generation places.
 * Generating it in a chunk lays out its pieces as a StructureStart; the pieces build later, chunk
 * by chunk.
 */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec for a structure made from its settings alone. */
    protected static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, structure -> structure.settings);
    }

    public abstract StructureType<?> type();

    /** Lays the pieces out for a start in this chunk. */
    protected abstract void generatePieces(List<StructurePiece> pieces, ChunkPos chunkPos, RandomSource random);

    /** The start of this structure in a chunk, with its pieces laid out; invalid when there are none. */
    public StructureStart generate(ChunkPos chunkPos, long seed) {
        RandomSource random = RandomSource.create(seed ^ chunkPos.toLong() * 0x5DEECE66DL);
        List<StructurePiece> pieces = new ArrayList<>();
        generatePieces(pieces, chunkPos, random);
        return pieces.isEmpty() ? StructureStart.INVALID_START : new StructureStart(this, chunkPos, pieces);
    }

    /**
     * The settings a structure file gives. The stand-in has no biomes, mob spawns or generation
     * steps, so it reads none of the fields.
     */
    public record StructureSettings() {
        public static final MapCodec<StructureSettings> CODEC = MapCodec.unit(StructureSettings::new);
    }
}
