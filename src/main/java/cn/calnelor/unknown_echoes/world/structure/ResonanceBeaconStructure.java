/*
 * Defines a smaller single-piece structure, 31 × 31 and 18 high, whose piece builds a mossy
 * stepped disk, a rune causeway, a colonnade with four gateways, diagonal pillar rows, two gabled
 * pavilions with spires, and the resonance beacon at the centre. The outer class only supplies the
 * codec, the type and the piece factory. Piece.postProcess does all placement in local coordinates
 * around (15, 15), in order, so later blocks overwrite earlier ones where they overlap.
 */
package cn.calnelor.unknown_echoes.world.structure;

import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModStructures;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.SinglePieceStructure;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class ResonanceBeaconStructure extends SinglePieceStructure {
    public static final MapCodec<ResonanceBeaconStructure> CODEC = simpleCodec(ResonanceBeaconStructure::new);
    private static final int WIDTH = 31;
    private static final int DEPTH = 31;
    private static final int HEIGHT = 18;

    public ResonanceBeaconStructure(Structure.StructureSettings settings) {
        super(Piece::new, WIDTH, DEPTH, settings);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.RESONANCE_BEACON_STRUCTURE.get();
    }

    public static class Piece extends EchoStructurePiece {
        public Piece(RandomSource random, int x, int z) {
            // The piece starts at a fixed y of 64 with a random horizontal facing, before the
            // ground-height step in postProcess.
            super(ModStructures.RESONANCE_BEACON_PIECE.get(), x, 64, z, WIDTH, HEIGHT, DEPTH, Direction.Plane.HORIZONTAL.getRandomDirection(random));
        }

        /**
         * Rebuilds the piece from its saved tag so reloaded chunks can keep placing it.
         */
        public Piece(CompoundTag tag) { super(ModStructures.RESONANCE_BEACON_PIECE.get(), tag); }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
            // When this step returns false, nothing is built in this pass.
            if (!this.updateAverageGroundHeight(level, box, 0)) return;

            BlockState bricks = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState cracked = ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState runes = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
            BlockState beacon = ModBlocks.RESONANCE_BEACON.get().defaultBlockState();
            BlockState air = Blocks.AIR.defaultBlockState();

            // Clears the whole box from y 1 up, not a cylinder, before anything is built.
            generateBox(level, box, 0, 1, 0, WIDTH - 1, HEIGHT - 1, DEPTH - 1, air, air, false);
            // Both are 15, the exact middle of the 0..30 range.
            int cx = WIDTH / 2;
            int cz = DEPTH / 2;
            buildSteppedDisk(level, box, cx, 0, cz, 14, 3, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState(), bricks);
            // Only the SOUTH direction gets a causeway, while the gateways below are built on all
            // four sides.
            buildRuneCauseway(level, box, cx, 2, cz, Direction.SOUTH, 6, 14, 2, bricks, cracked, runes);
            architecturalRing(level, box, cx, 3, cz, 10, runes);
            buildStairCornice(level, box, cx, 2, cz, Footprint.square(11), ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, cx, 3, cz, Footprint.square(13), 5, ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState());
            architecturalRing(level, box, cx, 3, cz, 6, cracked);
            int[][] directions = {{1,1},{1,-1},{-1,1},{-1,-1}};
            for (int[] d : directions) {
                for (int out = 6; out <= 12; out++) {
                    // Integer division halves the drop: out 6 and 7 give 8, 8 and 9 give 7, 10 and
                    // 11 give 6, and 12 gives 5, so the floor of 2 is never reached.
                    int height = Math.max(2, 8 - (out - 6) / 2);
                    // Rune pillars fall at out 6, 9 and 12, and the outermost ones reach local x
                    // and z of 3 and 27.
                    architecturalPillar(level, box, cx + d[0] * out, 1, cz + d[1] * out, height, out % 3 == 0 ? runes : bricks);
                }
            }
            buildCircularColonnade(level, box, cx, 3, cz, 9, 12, 7, bricks, runes, cracked);
            for (Direction gate : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, cx, 3, cz, 10, gate, 2, 6, bricks, runes);
            }
            // Pavilions centred at x 7 and 23, z 8; the 4 × 5 footprint spans x ±4 and z 3..13.
            for (int px : new int[]{cx - 8, cx + 8}) {
                buildGabledPavilion(level, box, px, 1, cz - 7, Footprint.of(4, 5), 6, 3, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState(), bricks, runes, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
                buildStairCornice(level, box, px, 7, cz - 7, Footprint.of(4, 5), ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), true);
                buildSpireFinial(level, box, px, 8, cz - 7, 2, 4, bricks, runes, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
            }

            // The central disk at y 3 comes after the colonnade and gateways, and the sky lamp
            // glass then replaces its centre so the beacon at y 4 stands on glass.
            architecturalDisk(level, box, cx, 3, cz, 4, bricks);
            architecturalRing(level, box, cx, 4, cz, 3, runes);
            placeBlock(level, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), cx, 3, cz, box);
            placeBlock(level, beacon, cx, 4, cz, box);
            // These corners share positions with the diagonal pillars at out 6, so these later
            // pillars, from y 3 with height 5, overwrite them where the two overlap.
            for (int[] corner : new int[][]{{cx-6,cz-6},{cx+6,cz-6},{cx-6,cz+6},{cx+6,cz+6}}) {
                architecturalPillar(level, box, corner[0], 3, corner[1], 5, bricks);
                placeBlock(level, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), corner[0], 8, corner[1], box);
            }
            scatterArchitecturalDebris(level, random, box, cx, 1, cz, 11, 14, 22, cracked, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState());
            // The spawner uses fixed local coordinates (25, 2, 10), which are cx + 10 and cz − 5,
            // rather than offsets from the centre like the other steps.
            placeStructureSpawner(level, random, box, 25, 2, 10, ModEntities.ECHO_WANDERER.get(), bricks, runes);
        }
    }
}
