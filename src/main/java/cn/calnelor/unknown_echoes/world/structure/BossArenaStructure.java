package cn.calnelor.unknown_echoes.world.structure;

import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModStructures;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.SinglePieceStructure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The arenas of the three main bosses in their plainest form: one square piece with a floor, a
 * dais under the boss's spawn point and the boss's rechallenge altar. The altar and the dais sit
 * at the piece-local spots MainBossRechallengeData.BossKind reads back, so its summons find them.
 */
public class BossArenaStructure extends SinglePieceStructure {
    /** One codec per kind, as the kind is not part of the saved settings. */
    public static final MapCodec<BossArenaStructure> MEMORY_PILLAR_COURTYARD_CODEC = codec(Kind.MEMORY_PILLAR_COURTYARD);
    public static final MapCodec<BossArenaStructure> SUNKEN_TEMPLE_CODEC = codec(Kind.SUNKEN_TEMPLE);
    public static final MapCodec<BossArenaStructure> MIRROR_TEMPLE_CODEC = codec(Kind.MIRROR_TEMPLE);
    private static final int HEIGHT = 16;
    private static final int DAIS_RADIUS = 9;

    private final Kind kind;

    private static MapCodec<BossArenaStructure> codec(Kind kind) {
        return simpleCodec(settings -> new BossArenaStructure(settings, kind));
    }

    private BossArenaStructure(StructureSettings settings, Kind kind) {
        super((random, x, z) -> new Piece(kind, random, x, z), kind.size, kind.size, settings);
        this.kind = kind;
    }

    @Override
    public StructureType<?> type() {
        return switch (kind) {
            case MEMORY_PILLAR_COURTYARD -> ModStructures.MEMORY_PILLAR_COURTYARD.get();
            case SUNKEN_TEMPLE -> ModStructures.SUNKEN_TEMPLE.get();
            case MIRROR_TEMPLE -> ModStructures.MIRROR_TEMPLE.get();
        };
    }

    /**
     * Each arena: its footprint's side, its altar and the local spots of the altar and of the
     * boss's spawn point (the same as the boss kind's in MainBossRechallengeData).
     */
    public enum Kind {
        MEMORY_PILLAR_COURTYARD(73, ModBlocks.REWARD_ALTAR, 36, 2, 28, 36, 2, 36),
        SUNKEN_TEMPLE(65, ModBlocks.TIDE_CORE_ALTAR, 32, 2, 32, 32, 4, 48),
        MIRROR_TEMPLE(49, ModBlocks.TRUE_SIGHT_ALTAR, 24, 2, 45, 24, 3, 30);

        private final int size;
        private final Supplier<? extends Block> altar;
        private final int altarX, altarY, altarZ;
        private final int bossX, bossY, bossZ;

        Kind(int size, Supplier<? extends Block> altar, int altarX, int altarY, int altarZ, int bossX, int bossY, int bossZ) {
            this.size = size;
            this.altar = altar;
            this.altarX = altarX;
            this.altarY = altarY;
            this.altarZ = altarZ;
            this.bossX = bossX;
            this.bossY = bossY;
            this.bossZ = bossZ;
        }
    }

    public static class Piece extends EchoStructurePiece {
        private final Kind kind;

        public Piece(Kind kind, RandomSource random, int x, int z) {
            super(ModStructures.BOSS_ARENA_PIECE.get(), x, 64, z, kind.size, HEIGHT, kind.size,
                    Direction.Plane.HORIZONTAL.getRandomDirection(random));
            this.kind = kind;
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.BOSS_ARENA_PIECE.get(), tag);
            this.kind = Kind.valueOf(tag.getString("BossArenaKind"));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            tag.putString("BossArenaKind", kind.name());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
            if (!updateAverageGroundHeight(level, box, 0)) return;
            BlockState floor = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState air = Blocks.AIR.defaultBlockState();
            int last = kind.size - 1;
            generateBox(level, box, 0, 0, 0, last, 1, last, floor, floor, false);
            generateBox(level, box, 0, 2, 0, last, HEIGHT - 1, last, air, air, true);
            // The dais fills up to just under the boss's spawn point.
            for (int y = 2; y < kind.bossY; y++) {
                architecturalDisk(level, box, kind.bossX, y, kind.bossZ, DAIS_RADIUS, floor);
            }
            placeBlock(level, kind.altar.get().defaultBlockState(), kind.altarX, kind.altarY, kind.altarZ, box);
        }
    }
}
