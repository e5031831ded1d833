/*
 * Defines a single-piece world-gen structure whose piece clears a round area and builds a stepped
 * circular platform with four cardinal spokes and gateways, rings of pillars and crystals,
 * diagonal pillar rows, twin spires, a central tower and the abyss beacon block. The structure
 * class only wires up the codec, the registered type and the piece factory. All building happens
 * in Piece.postProcess, which works in the piece's local coordinates around the centre (24, 24).
 * The steps run in a fixed order, so later placements overwrite earlier ones where they overlap.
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

public class AbyssBeaconStructure extends SinglePieceStructure {
    public static final MapCodec<AbyssBeaconStructure> CODEC = simpleCodec(AbyssBeaconStructure::new);
    private static final int WIDTH = 49;
    private static final int DEPTH = 49;
    private static final int HEIGHT = 26;

    public AbyssBeaconStructure(Structure.StructureSettings settings) {
        super(Piece::new, WIDTH, DEPTH, settings);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ABYSS_BEACON_STRUCTURE.get();
    }

    public static class Piece extends EchoStructurePiece {
        public Piece(RandomSource random, int x, int z) {
            // Every piece starts at a fixed y of 64 with a random horizontal facing, before
            // postProcess runs its ground-height step.
            super(ModStructures.ABYSS_BEACON_PIECE.get(), x, 64, z, WIDTH, HEIGHT, DEPTH, Direction.Plane.HORIZONTAL.getRandomDirection(random));
        }

        /**
         * Rebuilds the piece from its saved tag so reloaded chunks can keep placing it.
         */
        public Piece(CompoundTag tag) { super(ModStructures.ABYSS_BEACON_PIECE.get(), tag); }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
            // When this step returns false, the whole pass returns before any block is placed.
            if (!this.updateAverageGroundHeight(level, box, 0)) return;

            BlockState cliff = ModBlocks.ECHO_CLIFF_STONE.get().defaultBlockState();
            BlockState bricks = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState cracked = ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState runes = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
            BlockState crystal = ModBlocks.RESONANT_CLIFF_CRYSTAL.get().defaultBlockState();
            BlockState air = Blocks.AIR.defaultBlockState();

            // Both are 24, the exact middle of the 0..48 range, so radii up to 24 stay inside the
            // piece.
            int cx = WIDTH / 2;
            int cz = DEPTH / 2;
            // Clear a cylinder of radius 23 above the base layer
            for (int y = 1; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    for (int z = 0; z < DEPTH; z++) {
                        int dx = x - cx;
                        int dz = z - cz;
                        // Only blocks that are not already air are overwritten. With a centre of
                        // 24, the test dx² + dz² <= 529 reaches x = 1..47 on the centre row.
                        if (dx * dx + dz * dz <= 23 * 23 && !getBlock(level, x, y, z, box).isAir()) placeBlock(level, air, x, y, z, box);
                    }
                }
            }

            // Disks at y 0 to 3 shrink from 20 to 11, so the platform steps up toward the centre;
            // the rune ring, cornice and parapet are then drawn on top of them.
            architecturalDisk(level, box, cx, 0, cz, 20, cliff);
            architecturalDisk(level, box, cx, 1, cz, 17, cracked);
            architecturalDisk(level, box, cx, 2, cz, 14, bricks);
            architecturalDisk(level, box, cx, 3, cz, 11, bricks);
            architecturalRing(level, box, cx, 3, cz, 9, runes);
            buildStairCornice(level, box, cx, 2, cz, Footprint.square(10), ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, cx, 3, cz, Footprint.square(12), 5, ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState());

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // The clockwise neighbour is perpendicular to the spoke, so lat moves across the
                // spoke's width.
                Direction side = direction.getClockWise();
                for (int out = 9; out <= 22; out++) {
                    // The spoke descends as it goes out: out 9–11 sits at y 3, 12–14 at y 2, 15–18
                    // at y 1 and 19–22 at y 0, following the step-down of the disks.
                    int y = out <= 11 ? 3 : out <= 14 ? 2 : out <= 18 ? 1 : 0;
                    int x = cx + direction.getStepX() * out;
                    int z = cz + direction.getStepZ() * out;
                    for (int lat = -2; lat <= 2; lat++) {
                        // Each spoke is five blocks wide with cliff stone on both edges, and rune
                        // bricks mark its centre line at out 12, 16 and 20.
                        BlockState block = Math.abs(lat) == 2 ? cliff : (lat == 0 && out % 4 == 0 ? runes : bricks);
                        placeBlock(level, block, x + side.getStepX() * lat, y, z + side.getStepZ() * lat, box);
                    }
                }
                buildCardinalGateway(level, box, cx, 1, cz, 21, direction, 3, 10, cliff, runes);
            }

            for (int i = 0; i < 12; i++) {
                // Adding 0.5 turns the twelve 30° slots by 15°, so no pillar lands on a cardinal
                // spoke. For i = 0 the angle is 15°, giving x = 24 + round(15.45) = 39 and z = 24
                // + round(4.14) = 28.
                double angle = (i + 0.5) * Math.PI * 2.0 / 12.0;
                int x = cx + (int) Math.round(Math.cos(angle) * 16.0);
                int z = cz + (int) Math.round(Math.sin(angle) * 16.0);
                // Pillar heights cycle 10, 11, 12 and the crystal y cycles 12, 13, 14 on the same
                // i % 3, while materials alternate between cliff and bricks.
                architecturalPillar(level, box, x, 1, z, 10 + i % 3, i % 2 == 0 ? cliff : bricks);
                placeBlock(level, crystal, x, 12 + i % 3, z, box);
            }

            for (int x = 0; x < WIDTH; x++) {
                for (int z = 0; z < DEPTH; z++) {
                    int dx = x - cx;
                    int dz = z - cz;
                    int ring = dx * dx + dz * dz;
                    // Cells with squared distance 225..256 form a thin band at y 14. The floorMod
                    // test leaves out cells where 31x + 17z is a multiple of 7, a fixed gap
                    // pattern that does not use the random source. At (40, 24) the sum is 1648,
                    // remainder 3, so a block is placed.
                    if (ring >= 15 * 15 && ring <= 16 * 16 && Math.floorMod(x * 31 + z * 17, 7) != 0) placeBlock(level, runes, x, 14, z, box);
                }
            }

            int[][] directions = {{1,1},{1,-1},{-1,1},{-1,-1}};
            for (int[] d : directions) {
                for (int out = 10; out <= 19; out++) {
                    // Heights drop by one per step, from 12 at out 10 to 3 at out 19, so the floor
                    // of 2 is never reached here. Rune pillars stand at out 12 and 16.
                    int height = Math.max(2, 12 - (out - 10));
                    architecturalPillar(level, box, cx + d[0] * out, 1, cz + d[1] * out, height, out % 4 == 0 ? runes : cliff);
                }
            }
            // Two spires at x 10 and 38, both at z 17, each built as a ziggurat, then a cornice at
            // y 8, then a finial at y 9.
            for (int pillarX : new int[]{cx - 14, cx + 14}) {
                buildSteppedZiggurat(level, box, pillarX, 1, cz - 7, 5, 3, 3, 0, bricks, runes, ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), crystal);
                buildStairCornice(level, box, pillarX, 8, cz - 7, Footprint.square(5), ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), true);
                buildSpireFinial(level, box, pillarX, 9, cz - 7, 3, 5, bricks, runes, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
            }

            buildCornice(level, box, cx, 16, cz, Footprint.square(7), bricks, runes);
            buildStairCornice(level, box, cx, 21, cz, Footprint.square(5), ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(), ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), true);
            // Four tower posts at (±5, ±5) from the centre rise from y 3, each capped with a
            // crystal at y 18.
            for (int[] d : directions) {
                int x = cx + d[0] * 5;
                int z = cz + d[1] * 5;
                architecturalPillar(level, box, x, 3, z, 15, bricks);
                placeBlock(level, crystal, x, 18, z, box);
            }
            architecturalRing(level, box, cx, 17, cz, 7, runes);
            architecturalRing(level, box, cx, 20, cz, 5, cracked);
            // The brick at y 4 gives the beacon block at (24, 5, 24) a support; both are placed
            // after the rings and posts so nothing overwrites them.
            placeBlock(level, bricks, cx, 4, cz, box);
            placeBlock(level, ModBlocks.ABYSS_BEACON.get().defaultBlockState(), cx, 5, cz, box);
            scatterArchitecturalDebris(level, random, box, cx, 1, cz, 20, 23, 36, cliff, cracked);
            // The spawner sits 13 along x and 5 along z from the centre, at (37, 3, 29).
            placeStructureSpawner(level, random, box, cx + 13, 3, cz + 5, ModEntities.CRYSTAL_NOISE_WISP.get(), bricks, runes);
        }
    }
}
