package cn.calnelor.unknown_echoes.world.structure;

import cn.calnelor.unknown_echoes.block.puzzle.FoldpagePairCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.SequenceRuneBlock;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The base of the mod's single-piece structures: the building helpers their pieces draw with.
 * Every helper works in the piece's local coordinates (turned into the world by its facing) and,
 * like placeBlock, only writes inside the box of the chunk being generated, so a piece can be
 * drawn chunk by chunk.
 */
public abstract class EchoStructurePiece extends ScatteredFeaturePiece {
    protected EchoStructurePiece(StructurePieceType type, int x, int y, int z, int width, int height, int depth, Direction orientation) {
        super(type, x, y, z, width, height, depth, orientation);
    }

    protected EchoStructurePiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
    }

    /** A filled disk of the given radius at one height. */
    protected void architecturalDisk(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius, BlockState state) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= radius * radius) {
                    placeBlock(level, state, cx + dx, y, cz + dz, box);
                }
            }
        }
    }

    /** A ring one block wide on the circle of the given radius. */
    protected void architecturalRing(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius, BlockState state) {
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance >= radius - 0.5D && distance < radius + 0.5D) {
                    placeBlock(level, state, cx + dx, y, cz + dz, box);
                }
            }
        }
    }

    /** A column of the given height, standing on y. */
    protected void architecturalPillar(WorldGenLevel level, BoundingBox box, int x, int y, int z, int height, BlockState state) {
        for (int dy = 0; dy < height; dy++) {
            placeBlock(level, state, x, y + dy, z, box);
        }
    }

    /**
     * Stairs along the outline of the footprint with slabs on its corners, at y, or one higher
     * when raised.
     */
    protected void buildStairCornice(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Footprint footprint,
            BlockState stair, BlockState slab, boolean raised) {
        int layer = raised ? y + 1 : y;
        for (int x = footprint.minX(cx); x <= footprint.maxX(cx); x++) {
            for (int z = footprint.minZ(cz); z <= footprint.maxZ(cz); z++) {
                boolean edgeX = x == footprint.minX(cx) || x == footprint.maxX(cx);
                boolean edgeZ = z == footprint.minZ(cz) || z == footprint.maxZ(cz);
                if (edgeX || edgeZ) {
                    placeBlock(level, edgeX && edgeZ ? slab : stair, x, layer, z, box);
                }
            }
        }
    }

    /** A wall along the outline of the footprint, one above y, with a post every spacing blocks. */
    protected void buildParapet(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Footprint footprint, int spacing,
            BlockState wall, BlockState post) {
        int step = 0;
        for (int[] column : outline(footprint, cx, cz)) {
            placeBlock(level, step++ % Math.max(1, spacing) == 0 ? post : wall, column[0], y + 1, column[1], box);
        }
    }

    /** A band along the outline of the footprint at y, with the accent on its corners. */
    protected void buildCornice(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Footprint footprint,
            BlockState band, BlockState accent) {
        for (int[] column : outline(footprint, cx, cz)) {
            boolean corner = (column[0] == footprint.minX(cx) || column[0] == footprint.maxX(cx))
                    && (column[1] == footprint.minZ(cz) || column[1] == footprint.maxZ(cz));
            placeBlock(level, corner ? accent : band, column[0], y, column[1], box);
        }
    }

    /**
     * A gate the given distance out from the centre in a direction: two posts halfWidth to each
     * side, a lintel across their tops with the accent as keystone, and air in the opening.
     */
    protected void buildCardinalGateway(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int distance,
            Direction direction, int halfWidth, int height, BlockState frame, BlockState accent) {
        Direction side = direction.getClockWise();
        int gx = cx + direction.getStepX() * distance;
        int gz = cz + direction.getStepZ() * distance;
        for (int lateral = -halfWidth; lateral <= halfWidth; lateral++) {
            int x = gx + side.getStepX() * lateral;
            int z = gz + side.getStepZ() * lateral;
            boolean post = Math.abs(lateral) == halfWidth;
            for (int dy = 0; dy < height; dy++) {
                placeBlock(level, post ? frame : Blocks.AIR.defaultBlockState(), x, y + dy, z, box);
            }
            placeBlock(level, lateral == 0 ? accent : frame, x, y + height, z, box);
        }
    }

    /**
     * Square tiers, each tierHeight tall and narrower than the one below, from baseHalf down;
     * the top layer of each tier is the trim, stairs ring each tier's foot, and the crown sits on
     * top. A hollow above 0 leaves the tiers hollow inside walls of that thickness.
     */
    protected void buildSteppedZiggurat(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int baseHalf, int tiers,
            int tierHeight, int hollow, BlockState body, BlockState trim, BlockState stair, BlockState crown) {
        int shrink = Math.max(1, baseHalf / (tiers + 1));
        int top = y;
        for (int tier = 0; tier < tiers; tier++) {
            int half = Math.max(0, baseHalf - tier * shrink);
            int base = y + tier * tierHeight;
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    int inset = half - Math.max(Math.abs(dx), Math.abs(dz));
                    for (int dy = 0; dy < tierHeight; dy++) {
                        boolean wall = hollow <= 0 || inset < hollow || dy == tierHeight - 1;
                        if (wall) {
                            placeBlock(level, dy == tierHeight - 1 ? trim : body, cx + dx, base + dy, cz + dz, box);
                        }
                    }
                }
            }
            if (half + 1 <= baseHalf) {
                for (int[] column : outline(Footprint.square(half + 1), cx, cz)) {
                    if (tier > 0) {
                        placeBlock(level, stair, column[0], base, column[1], box);
                    }
                }
            }
            top = base + tierHeight;
        }
        placeBlock(level, crown, cx, top, cz, box);
    }

    /** A spire narrowing from the radius to a point over its height, banded by the accent, with the tip on top. */
    protected void buildSpireFinial(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius, int height,
            BlockState body, BlockState accent, BlockState tip) {
        for (int dy = 0; dy < height; dy++) {
            int layerRadius = radius * (height - dy) / height;
            architecturalDisk(level, box, cx, y + dy, cz, layerRadius, dy % 2 == 0 ? body : accent);
        }
        placeBlock(level, tip, cx, y + height, cz, box);
    }

    /** Disks stacked in steps, two blocks narrower each step up; the top step is of the top state. */
    protected void buildSteppedDisk(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius, int steps,
            BlockState base, BlockState top) {
        for (int step = 0; step < steps; step++) {
            architecturalDisk(level, box, cx, y + step, cz, Math.max(0, radius - step * 2), step == steps - 1 ? top : base);
        }
    }

    /**
     * A path out from the centre in a direction, from one distance to another, halfWidth to each
     * side: edged on both sides, with a rune on its middle line every third block.
     */
    protected void buildRuneCauseway(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Direction direction,
            int from, int to, int halfWidth, BlockState body, BlockState edge, BlockState rune) {
        Direction side = direction.getClockWise();
        for (int out = from; out <= to; out++) {
            for (int lateral = -halfWidth; lateral <= halfWidth; lateral++) {
                BlockState state = Math.abs(lateral) == halfWidth ? edge : lateral == 0 && out % 3 == 0 ? rune : body;
                placeBlock(level, state, cx + direction.getStepX() * out + side.getStepX() * lateral, y,
                        cz + direction.getStepZ() * out + side.getStepZ() * lateral, box);
            }
        }
    }

    /** Columns spaced evenly on a circle: each a plinth, a shaft and a capital, height blocks tall in all. */
    protected void buildCircularColonnade(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius, int columns,
            int height, BlockState shaft, BlockState capital, BlockState plinth) {
        for (int i = 0; i < columns; i++) {
            double angle = i * Math.PI * 2.0D / columns;
            int x = cx + (int) Math.round(Math.cos(angle) * radius);
            int z = cz + (int) Math.round(Math.sin(angle) * radius);
            placeBlock(level, plinth, x, y, z, box);
            architecturalPillar(level, box, x, y + 1, z, Math.max(0, height - 2), shaft);
            placeBlock(level, capital, x, y + height - 1, z, box);
        }
    }

    /**
     * A pavilion on the footprint: a floor, corner posts of the given height, and a gabled roof
     * rising roofHeight layers along its x axis, eaves of the trim, a lamp under the ridge.
     */
    protected void buildGabledPavilion(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Footprint footprint,
            int height, int roofHeight, BlockState floor, BlockState wall, BlockState trim, BlockState lamp) {
        for (int x = footprint.minX(cx); x <= footprint.maxX(cx); x++) {
            for (int z = footprint.minZ(cz); z <= footprint.maxZ(cz); z++) {
                placeBlock(level, floor, x, y, z, box);
            }
        }
        for (int x : new int[]{footprint.minX(cx), footprint.maxX(cx)}) {
            for (int z : new int[]{footprint.minZ(cz), footprint.maxZ(cz)}) {
                architecturalPillar(level, box, x, y + 1, z, height, wall);
            }
        }
        for (int layer = 0; layer < roofHeight; layer++) {
            int minZ = footprint.minZ(cz) + layer;
            int maxZ = footprint.maxZ(cz) - layer;
            for (int x = footprint.minX(cx); x <= footprint.maxX(cx); x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    placeBlock(level, layer == 0 && (z == minZ || z == maxZ) ? trim : wall, x, y + height + 1 + layer, z, box);
                }
            }
        }
        placeBlock(level, lamp, cx, y + height, cz, box);
    }

    /** Blocks strewn on the ground of a ring between two radii, each one of the two states. */
    protected void scatterArchitecturalDebris(WorldGenLevel level, RandomSource random, BoundingBox box, int cx, int y, int cz,
            int minRadius, int maxRadius, int count, BlockState first, BlockState second) {
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double distance = minRadius + random.nextDouble() * (maxRadius - minRadius);
            int x = cx + (int) Math.round(Math.cos(angle) * distance);
            int z = cz + (int) Math.round(Math.sin(angle) * distance);
            placeBlock(level, random.nextBoolean() ? first : second, x, y, z, box);
        }
    }

    /** A spawner of the entity type on a 3 by 3 base with the accent on its corners. */
    protected void placeStructureSpawner(WorldGenLevel level, RandomSource random, BoundingBox box, int x, int y, int z,
            EntityType<?> type, BlockState base, BlockState accent) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                placeBlock(level, dx != 0 && dz != 0 ? accent : base, x + dx, y - 1, z + dz, box);
            }
        }
        placeBlock(level, Blocks.SPAWNER.defaultBlockState(), x, y, z, box);
        if (box.isInside(getWorldPos(x, y, z)) && level.getBlockEntity(getWorldPos(x, y, z)) instanceof SpawnerBlockEntity spawner) {
            spawner.setEntityId(type, random);
        }
    }

    /**
     * A curtain wall on the circle of the given radius: four blocks of the wall capped with the
     * trim, with a lamp set into the cap every 22.5 degrees, and a gap nine blocks wide on each
     * axis where the causeways come in.
     */
    protected void buildOuterBailey(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int radius,
            BlockState wall, BlockState trim, BlockState lamp) {
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance >= radius - 0.5D && distance < radius + 0.5D && Math.min(Math.abs(dx), Math.abs(dz)) > 4) {
                    architecturalPillar(level, box, cx + dx, y, cz + dz, 4, wall);
                    placeBlock(level, trim, cx + dx, y + 4, cz + dz, box);
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            double angle = (i + 0.5D) * Math.PI * 2.0D / 16;
            placeBlock(level, lamp, cx + (int) Math.round(Math.cos(angle) * radius), y + 4,
                    cz + (int) Math.round(Math.sin(angle) * radius), box);
        }
    }

    /**
     * Buttresses evenly spaced round a circle, each running out from the inner to the outer
     * radius and falling from half their length in height to one block, with the cap on the
     * inner top.
     */
    protected void buildRadialButtresses(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int innerRadius,
            int outerRadius, int count, BlockState body, BlockState cap) {
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2.0D / count;
            for (int r = innerRadius; r <= outerRadius; r++) {
                int x = cx + (int) Math.round(Math.cos(angle) * r);
                int z = cz + (int) Math.round(Math.sin(angle) * r);
                int height = 1 + (outerRadius - r) / 2;
                architecturalPillar(level, box, x, y, z, height, body);
                if (r == innerRadius) {
                    placeBlock(level, cap, x, y + height, z, box);
                }
            }
        }
    }

    /**
     * Decks stepping up toward the centre: deck t (from 0) lies 3t above y and runs from the
     * centre out to length * (tiers - t) in the direction, halfWidth to each side, railed along
     * its sides, propped on supports under its far corners, with lamps on those corners.
     */
    protected void buildCantileverTerraces(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Direction direction,
            int tiers, int length, int halfWidth, BlockState deck, BlockState support, BlockState rail, BlockState lamp) {
        Direction side = direction.getClockWise();
        for (int tier = 0; tier < tiers; tier++) {
            int deckY = y + tier * 3;
            int reach = length * (tiers - tier);
            for (int out = 1; out <= reach; out++) {
                for (int lateral = -halfWidth; lateral <= halfWidth; lateral++) {
                    int x = cx + direction.getStepX() * out + side.getStepX() * lateral;
                    int z = cz + direction.getStepZ() * out + side.getStepZ() * lateral;
                    placeBlock(level, deck, x, deckY, z, box);
                    if (Math.abs(lateral) == halfWidth) {
                        boolean corner = out == reach;
                        placeBlock(level, corner ? lamp : rail, x, deckY + 1, z, box);
                        if (corner) {
                            architecturalPillar(level, box, x, y, z, deckY - y, support);
                        }
                    }
                }
            }
        }
    }

    /**
     * An arcade along the outline of the footprint: a walk of the floor state at y, a pillar of
     * the wall every spacing blocks with a lamp at its head, and a roof course of the trim height
     * blocks up.
     */
    protected void buildCourtyardCloister(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, Footprint footprint,
            int height, int spacing, BlockState floor, BlockState wall, BlockState trim, BlockState lamp) {
        int step = 0;
        for (int[] column : outline(footprint, cx, cz)) {
            placeBlock(level, floor, column[0], y, column[1], box);
            if (step++ % Math.max(1, spacing) == 0) {
                architecturalPillar(level, box, column[0], y + 1, column[1], height - 2, wall);
                placeBlock(level, lamp, column[0], y + height - 1, column[1], box);
            }
            placeBlock(level, trim, column[0], y + height, column[1], box);
        }
    }

    /**
     * A closed house on a footprint of the half extents: a floor at y, walls wallHeight tall with
     * trim corners and a band of glass windows on their second layer, a lamp under the ceiling,
     * and a hipped roof of roofLayers layers, each one block narrower all round.
     */
    protected void buildSealedManor(WorldGenLevel level, BoundingBox box, int cx, int y, int cz, int halfWidth, int halfDepth,
            int roofLayers, int wallHeight, BlockState wall, BlockState trim, BlockState floor, BlockState glass,
            BlockState lamp) {
        for (int dx = -halfWidth; dx <= halfWidth; dx++) {
            for (int dz = -halfDepth; dz <= halfDepth; dz++) {
                boolean edgeX = Math.abs(dx) == halfWidth;
                boolean edgeZ = Math.abs(dz) == halfDepth;
                placeBlock(level, floor, cx + dx, y, cz + dz, box);
                for (int dy = 1; dy <= wallHeight; dy++) {
                    BlockState state = edgeX && edgeZ ? trim : edgeX || edgeZ ? (dy == 2 ? glass : wall) : Blocks.AIR.defaultBlockState();
                    placeBlock(level, state, cx + dx, y + dy, cz + dz, box);
                }
            }
        }
        for (int layer = 0; layer < roofLayers; layer++) {
            for (int dx = -halfWidth + layer; dx <= halfWidth - layer; dx++) {
                for (int dz = -halfDepth + layer; dz <= halfDepth - layer; dz++) {
                    placeBlock(level, layer == 0 ? trim : wall, cx + dx, y + wallHeight + 1 + layer, cz + dz, box);
                }
            }
        }
        placeBlock(level, lamp, cx, y + wallHeight, cz, box);
    }

    /**
     * A projection relay gallery: a puzzle room whose reward alcove is shut by projection
     * resonance doors, with the plate that opens them three blocks in from the doorway.
     */
    protected void buildProjectionRelayGallery(WorldGenLevel level, RandomSource random, BoundingBox box, int x, int y, int z,
            Direction facing, BlockState floor, BlockState wall, BlockState trim, ResourceKey<LootTable> loot) {
        buildPuzzleRoom(level, box, x, y, z, facing, floor, wall, trim);
        placeInRoom(level, box, ModBlocks.PROJECTION_RESONANCE_PLATE.get().defaultBlockState(), x, y, z, facing, 3, 0);
        sealAlcove(level, box, ModBlocks.PROJECTION_RESONANCE_DOOR.get().defaultBlockState(), x, y, z, facing);
        createChest(level, box, random, roomX(x, facing, 7, 0), y, roomZ(z, facing, 7, 0), loot);
    }

    /**
     * A fold-page seal: a puzzle room with two rows of four fold-page tiles, its reward alcove
     * shut by sealed stone, and the fold-page pair core above the seal, which pairs the eight
     * tiles by a seed drawn from the random and clears the seal once every pair is matched.
     */
    protected void buildSequenceSeal(WorldGenLevel level, RandomSource random, BoundingBox box, int x, int y, int z,
            Direction facing, BlockState floor, BlockState wall, BlockState trim, ResourceKey<LootTable> loot) {
        buildPuzzleRoom(level, box, x, y, z, facing, floor, wall, trim);
        List<BlockPos> tiles = new ArrayList<>();
        for (int out = 2; out <= 4; out += 2) {
            for (int lateral = -3; lateral <= 3; lateral += 2) {
                placeInRoom(level, box, ModBlocks.FOLDPAGE_TILE.get().defaultBlockState(), x, y, z, facing, out, lateral);
                tiles.add(getWorldPos(roomX(x, facing, out, lateral), y, roomZ(z, facing, out, lateral)));
            }
        }
        sealAlcove(level, box, ModBlocks.SEALED_STONE.get().defaultBlockState(), x, y, z, facing);
        placeInRoom(level, box, ModBlocks.FOLDPAGE_PAIR_CORE.get().defaultBlockState(), x, y + 3, z, facing, 6, 0);
        BlockPos core = getWorldPos(roomX(x, facing, 6, 0), y + 3, roomZ(z, facing, 6, 0));
        if (box.isInside(core) && level.getBlockEntity(core) instanceof FoldpagePairCoreBlockEntity pairCore) {
            pairCore.configure(tiles, random.nextLong());
        }
        createChest(level, box, random, roomX(x, facing, 7, 0), y, roomZ(z, facing, 7, 0), loot);
    }

    /**
     * A chime echo court: a puzzle room with a row of the four sequence runes (orders 0 to 3),
     * its reward alcove shut by sealed stone, and the chime echo core above the seal, which plays
     * its sequence on the runes when used.
     */
    protected void buildChimeEchoCourt(WorldGenLevel level, RandomSource random, BoundingBox box, int x, int y, int z,
            Direction facing, BlockState floor, BlockState wall, BlockState trim, ResourceKey<LootTable> loot) {
        buildPuzzleRoom(level, box, x, y, z, facing, floor, wall, trim);
        for (int order = 0; order < 4; order++) {
            placeInRoom(level, box, ModBlocks.SEQUENCE_RUNE.get().defaultBlockState().setValue(SequenceRuneBlock.ORDER, order),
                    x, y, z, facing, 3, order * 2 - 3);
        }
        sealAlcove(level, box, ModBlocks.SEALED_STONE.get().defaultBlockState(), x, y, z, facing);
        placeInRoom(level, box, ModBlocks.CHIME_ECHO_CORE.get().defaultBlockState(), x, y + 3, z, facing, 6, 0);
        createChest(level, box, random, roomX(x, facing, 7, 0), y, roomZ(z, facing, 7, 0), loot);
    }

    /**
     * The shell of a puzzle room, standing on y: a floor below, a 7 by 7 inside four blocks high
     * running from the doorway at the origin 8 blocks along the facing, walls and a roof of the
     * trim, and a partition 6 blocks in that shuts off the reward alcove behind it.
     */
    private void buildPuzzleRoom(WorldGenLevel level, BoundingBox box, int x, int y, int z, Direction facing,
            BlockState floor, BlockState wall, BlockState trim) {
        for (int out = 0; out <= 8; out++) {
            for (int lateral = -4; lateral <= 4; lateral++) {
                placeInRoom(level, box, floor, x, y - 1, z, facing, out, lateral);
                boolean shell = out == 0 || out == 6 || out == 8 || Math.abs(lateral) == 4;
                for (int dy = 0; dy < 4; dy++) {
                    boolean doorway = out == 0 && Math.abs(lateral) <= 1 && dy < 3;
                    placeInRoom(level, box, shell && !doorway ? wall : Blocks.AIR.defaultBlockState(), x, y + dy, z, facing, out, lateral);
                }
                placeInRoom(level, box, trim, x, y + 4, z, facing, out, lateral);
            }
        }
    }

    /** The middle of the partition, three wide and three high, of the given state. */
    private void sealAlcove(WorldGenLevel level, BoundingBox box, BlockState state, int x, int y, int z, Direction facing) {
        for (int lateral = -1; lateral <= 1; lateral++) {
            for (int dy = 0; dy < 3; dy++) {
                placeInRoom(level, box, state, x, y + dy, z, facing, 6, lateral);
            }
        }
    }

    private void placeInRoom(WorldGenLevel level, BoundingBox box, BlockState state, int x, int y, int z, Direction facing,
            int out, int lateral) {
        placeBlock(level, state, roomX(x, facing, out, lateral), y, roomZ(z, facing, out, lateral), box);
    }

    /** The local x of a room's place out blocks along the facing and lateral blocks to its right. */
    private static int roomX(int x, Direction facing, int out, int lateral) {
        return x + facing.getStepX() * out + facing.getClockWise().getStepX() * lateral;
    }

    private static int roomZ(int z, Direction facing, int out, int lateral) {
        return z + facing.getStepZ() * out + facing.getClockWise().getStepZ() * lateral;
    }

    /** The columns on the outline of a footprint, once each, going round. */
    private static List<int[]> outline(Footprint footprint, int cx, int cz) {
        List<int[]> columns = new ArrayList<>();
        int minX = footprint.minX(cx);
        int maxX = footprint.maxX(cx);
        int minZ = footprint.minZ(cz);
        int maxZ = footprint.maxZ(cz);
        for (int x = minX; x <= maxX; x++) {
            columns.add(new int[]{x, minZ});
        }
        for (int z = minZ + 1; z <= maxZ; z++) {
            columns.add(new int[]{maxX, z});
        }
        for (int x = maxX - 1; x >= minX && maxZ > minZ; x--) {
            columns.add(new int[]{x, maxZ});
        }
        for (int z = maxZ - 1; z > minZ && maxX > minX; z--) {
            columns.add(new int[]{minX, z});
        }
        return columns;
    }
}
