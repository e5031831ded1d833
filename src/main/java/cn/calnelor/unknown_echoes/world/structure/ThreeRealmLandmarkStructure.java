/*
 * Generates six large landmark structures from one class, with the Kind enum choosing each one's
 * footprint, height and layout, and each Kind getting its own codec and registered structure type.
 * Each structure is a single square Piece, kind.size blocks on a side and facing a random
 * horizontal direction. Its postProcess runs once for every chunk box the piece overlaps. On each
 * run it checks ground height, clears the volume, calls the kind's builder and then adds the
 * shared gameplay layer of bailey, relay gallery, spawner and, for some kinds, puzzle rooms. Every
 * builder works in piece-local coordinates around the centre c = size / 2 and relies on
 * EchoStructurePiece helpers for disks, rings, colonnades and pillars. The kind is saved to and
 * restored from the piece's NBT under one string key.
 */
package cn.calnelor.unknown_echoes.world.structure;

import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.block.RealmServicePlinthBlock;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModLootTables;
import cn.calnelor.unknown_echoes.registry.ModStructures;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.SinglePieceStructure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * All six landmarks share this structure class and differ only in kind, which the constructor
 * captures both in the piece factory and for type(). The width and depth passed to
 * SinglePieceStructure are both kind.size, so the footprint is square, for example 69 by 69 for
 * the cartography court and 91 by 91 for the expedition ring.
 */
public class ThreeRealmLandmarkStructure extends SinglePieceStructure {

    /**
     * There is one MapCodec per Kind. Each codec decodes only StructureSettings, so the landmark a
     * decoded structure becomes depends on which of these constants it was read through, not on
     * any field in the data itself.
     */
    public static final MapCodec<ThreeRealmLandmarkStructure> FAR_ECHO_CARTOGRAPHY_COURT_CODEC =
            codec(Kind.FAR_ECHO_CARTOGRAPHY_COURT);
    public static final MapCodec<ThreeRealmLandmarkStructure> CHORUS_CONFLUENCE_COURT_CODEC =
            codec(Kind.CHORUS_CONFLUENCE_COURT);
    public static final MapCodec<ThreeRealmLandmarkStructure> PALIMPSEST_ECOLOGY_DOME_CODEC =
            codec(Kind.PALIMPSEST_ECOLOGY_DOME);
    public static final MapCodec<ThreeRealmLandmarkStructure> FAR_BELL_WAYFARER_HARBOR_CODEC =
            codec(Kind.FAR_BELL_WAYFARER_HARBOR);
    public static final MapCodec<ThreeRealmLandmarkStructure> PRISMATIC_CANOPY_CONSERVATORY_CODEC =
            codec(Kind.PRISMATIC_CANOPY_CONSERVATORY);
    public static final MapCodec<ThreeRealmLandmarkStructure> INTERLAYER_EXPEDITION_RING_CODEC =
            codec(Kind.INTERLAYER_EXPEDITION_RING);

    /**
     * Wraps simpleCodec so that every decoded settings object becomes a structure bound to the
     * captured kind. The kind itself is never written to or read from codec data.
     */
    private static MapCodec<ThreeRealmLandmarkStructure> codec(Kind kind) {
        return simpleCodec(settings -> new ThreeRealmLandmarkStructure(settings, kind));
    }

    /**
     * Chooses the StructureType returned by type(). The same value also reaches every Piece
     * through the factory lambda.
     */
    private final Kind kind;

    private ThreeRealmLandmarkStructure(StructureSettings settings, Kind kind) {
        // The factory lambda builds a Piece at the x and z that SinglePieceStructure supplies and
        // passes the random source on so the piece can pick its facing.
        super((random, x, z) -> new Piece(kind, random, x, z), kind.size, kind.size, settings);
        this.kind = kind;
    }

    @Override
    public StructureType<?> type() {
        // This switch expression over the enum has no default, so adding a Kind without a case
        // here fails to compile. The switch statements in Piece.postProcess and
        // addLandmarkGameplay have no such check, and a new constant would build nothing there.
        return switch (kind) {
            case FAR_ECHO_CARTOGRAPHY_COURT -> ModStructures.FAR_ECHO_CARTOGRAPHY_COURT.get();
            case CHORUS_CONFLUENCE_COURT -> ModStructures.CHORUS_CONFLUENCE_COURT.get();
            case PALIMPSEST_ECOLOGY_DOME -> ModStructures.PALIMPSEST_ECOLOGY_DOME.get();
            case FAR_BELL_WAYFARER_HARBOR -> ModStructures.FAR_BELL_WAYFARER_HARBOR.get();
            case PRISMATIC_CANOPY_CONSERVATORY -> ModStructures.PRISMATIC_CANOPY_CONSERVATORY.get();
            case INTERLAYER_EXPEDITION_RING -> ModStructures.INTERLAYER_EXPEDITION_RING.get();
        };
    }

    /**
     * Per-landmark layout constants. size is the square footprint edge and the base of the centre
     * offset c = size / 2 (69 gives 34, 91 gives 45). height is the piece's vertical extent.
     */
    public enum Kind {
        FAR_ECHO_CARTOGRAPHY_COURT("far_echo_cartography_court", 69, 38),
        CHORUS_CONFLUENCE_COURT("chorus_confluence_court", 77, 44),
        PALIMPSEST_ECOLOGY_DOME("palimpsest_ecology_dome", 85, 50),
        FAR_BELL_WAYFARER_HARBOR("far_bell_wayfarer_harbor", 75, 42),
        PRISMATIC_CANOPY_CONSERVATORY("prismatic_canopy_conservatory", 83, 48),
        INTERLAYER_EXPEDITION_RING("interlayer_expedition_ring", 91, 54);

        /**
         * This string is the value stored in piece NBT. byId compares it exactly, so changing a
         * value here means a previously saved id no longer matches and takes the fallback.
         */
        private final String id;
        private final int size;
        /**
         * Used as the piece's bounding-box height and as the exclusive upper bound of the y loop
         * in clearPlayableVolume. Here it ranges from 38 to 54.
         */
        private final int height;

        Kind(String id, int size, int height) {
            this.id = id;
            this.size = size;
            this.height = height;
        }

        // Unknown ids fall back to the cartography court
        static Kind byId(String id) {
            // A linear scan over the six constants. equals is called on the stored id, so a null
            // argument matches nothing rather than throwing.
            for (Kind kind : values()) {
                if (kind.id.equals(id)) return kind;
            }
            return FAR_ECHO_CARTOGRAPHY_COURT;
        }
    }

    /**
     * A single piece covers the whole landmark. It keeps the kind so postProcess can dispatch to
     * the matching builder and so the choice survives saving and loading.
     */
    public static class Piece extends EchoStructurePiece {
        /**
         * A lit copper bulb state shared across builders as colonnade lighting and manor lamp.
         * BlockState values are immutable, so one static instance serves every placement.
         */
        private static final BlockState LIT_COPPER_BULB = Blocks.COPPER_BULB.defaultBlockState()
                .setValue(BlockStateProperties.LIT, true);

        /**
         * Assigned only in the two constructors and read by every builder and by the save method.
         */
        private Kind kind;

        /**
         * Creates the piece at y 64 with a size by height by size box and a random horizontal
         * orientation. That orientation turns every local coordinate the builders pass, so "south"
         * and "east" in this class are relative to the piece.
         */
        public Piece(Kind kind, RandomSource random, int x, int z) {
            super(ModStructures.THREE_REALM_LANDMARK_PIECE.get(), x, 64, z,
                    kind.size, kind.height, kind.size,
                    Direction.Plane.HORIZONTAL.getRandomDirection(random));
            this.kind = kind;
        }

        /**
         * The load path. The parent reads the shared fields from the tag, then the kind comes back
         * from the key that addAdditionalSaveData writes, so the two key strings must stay
         * identical.
         */
        public Piece(CompoundTag tag) {
            super(ModStructures.THREE_REALM_LANDMARK_PIECE.get(), tag);
            this.kind = Kind.byId(tag.getString("ThreeRealmLandmarkKind"));
        }

        /**
         * Runs once for every chunk box the piece overlaps, so the whole build is repeated, and
         * vanilla placeBlock skips positions outside the box it is given. The steps run in a fixed
         * order: ground check, clearing, the kind's structure, then the shared layer. Each later
         * step overwrites earlier blocks at the same cells.
         */
        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager,
                                ChunkGenerator generator, RandomSource random, BoundingBox box,
                                ChunkPos chunkPos, BlockPos pos) {
            // Nothing is placed for this chunk when the ground-height update returns false. The 0
            // argument is passed through to EchoStructurePiece unchanged.
            if (!updateAverageGroundHeight(level, box, 0)) return;
            // Clearing comes first, so any cell from y 1 upward that no builder later fills ends
            // up as air instead of keeping terrain.
            clearPlayableVolume(level, box);

            // An arrow-form switch statement, so exactly one builder runs per kind. Each builder
            // receives this call's random source for its garden and chest draws.
            switch (kind) {
                case FAR_ECHO_CARTOGRAPHY_COURT -> buildCartographyCourt(level, random, box);
                case CHORUS_CONFLUENCE_COURT -> buildConfluenceCourt(level, random, box);
                case PALIMPSEST_ECOLOGY_DOME -> buildEcologyDome(level, random, box);
                case FAR_BELL_WAYFARER_HARBOR -> buildWayfarerHarbor(level, random, box);
                case PRISMATIC_CANOPY_CONSERVATORY -> buildPrismaticConservatory(level, random, box);
                case INTERLAYER_EXPEDITION_RING -> buildExpeditionRing(level, random, box);
            }
            // Runs after the builder, so its bailey, gallery, puzzle rooms and spawner replace
            // whatever the builder put in the same cells.
            addLandmarkGameplay(level, random, box);
        }

        /**
         * Adds the layer every kind shares. That layer is an outer bailey of radius c - 2 (32 for
         * c = 34, 43 for c = 45) and a relay gallery 19 blocks south of centre using the kind's
         * cache loot table. It also calls placeStructureSpawner with the kind's entity. The
         * confluence court, harbor and expedition ring also get a sequence seal, and the
         * confluence court gets a chime echo court; all of these use the T3_PUZZLE loot table.
         */
        private void addLandmarkGameplay(WorldGenLevel level, RandomSource random, BoundingBox box) {
            // Centre of the local footprint by integer division. 69 / 2 = 34, so for an odd size
            // the centre column sits at x = z = 34 with 34 columns on either side.
            int c = kind.size / 2;
            switch (kind) {
                case FAR_ECHO_CARTOGRAPHY_COURT -> {
                    BlockState floor = Blocks.POLISHED_TUFF.defaultBlockState();
                    BlockState wall = Blocks.STONE_BRICKS.defaultBlockState();
                    BlockState trim = Blocks.CHISELED_TUFF_BRICKS.defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 32, Blocks.TUFF_BRICKS.defaultBlockState(), trim, Blocks.SEA_LANTERN.defaultBlockState());
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            floor, wall, trim, ModLootTables.FAR_ECHO_CARTOGRAPHY_CACHE);
                    // Spawner site at local (c + 18, 1, c - 7), which is (52, 1, 27) for c = 34.
                    // That is north-east of centre, about 19 blocks out, well inside the bailey's
                    // radius of 32.
                    placeStructureSpawner(level, random, box, c + 18, 1, c - 7, ModEntities.LOST_RECORDER.get(), floor, trim);
                }
                case CHORUS_CONFLUENCE_COURT -> {
                    BlockState echo = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
                    BlockState rune = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
                    BlockState bell = ModBlocks.ASHEN_BELLSTONE_BRICKS.get().defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 36, echo, rune, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            bell, echo, rune, ModLootTables.CHORUS_CONFLUENCE_CACHE);
                    // The seal sits at (c - 18, c + 14) and the chime echo court at (c + 14, c +
                    // 14), both south of centre and on either side of the gallery line, and both
                    // are given Direction.EAST.
                    buildSequenceSeal(level, random, box, c - 18, 1, c + 14, Direction.EAST,
                            echo, bell, rune, ModLootTables.T3_PUZZLE);
                    buildChimeEchoCourt(level, random, box, c + 14, 1, c + 14, Direction.EAST,
                            bell, echo, rune, ModLootTables.T3_PUZZLE);
                    placeStructureSpawner(level, random, box, c + 24, 1, c - 10, ModEntities.ECHO_WANDERER.get(), echo, rune);
                }
                case PALIMPSEST_ECOLOGY_DOME -> {
                    BlockState folded = ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState();
                    BlockState chiseled = ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState();
                    BlockState gravity = ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 40, folded, chiseled, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState());
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            folded, gravity, chiseled, ModLootTables.PALIMPSEST_ECOLOGY_CACHE);
                    placeStructureSpawner(level, random, box, c + 26, 1, c - 10, ModEntities.FOLDPAGE_BUG.get(), folded, chiseled);
                }
                case FAR_BELL_WAYFARER_HARBOR -> {
                    BlockState floor = Blocks.POLISHED_TUFF.defaultBlockState();
                    BlockState wall = Blocks.TUFF_BRICKS.defaultBlockState();
                    BlockState copper = Blocks.WEATHERED_COPPER.defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 35, wall, Blocks.CHISELED_TUFF_BRICKS.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState());
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            floor, wall, copper, ModLootTables.FAR_BELL_WAYFARER_CACHE);
                    // The harbor's seal is 14 blocks due east of centre at y 1. The expedition
                    // ring below puts its seal 16 blocks due west instead.
                    buildSequenceSeal(level, random, box, c + 14, 1, c, Direction.EAST,
                            floor, wall, copper, ModLootTables.T3_PUZZLE);
                    placeStructureSpawner(level, random, box, c + 24, 1, c - 8, ModEntities.ECHO_REMNANT.get(), floor, copper);
                }
                case PRISMATIC_CANOPY_CONSERVATORY -> {
                    BlockState echo = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
                    BlockState rune = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
                    BlockState glass = ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 39, echo, rune, glass);
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            echo, echo, glass, ModLootTables.PRISMATIC_CANOPY_CACHE);
                    placeStructureSpawner(level, random, box, c + 26, 1, c - 10, ModEntities.CRYSTAL_NOISE_WISP.get(), echo, glass);
                }
                case INTERLAYER_EXPEDITION_RING -> {
                    BlockState folded = ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState();
                    BlockState chiseled = ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState();
                    BlockState gravity = ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState();
                    buildOuterBailey(level, box, c, 1, c, 43, folded, chiseled, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState());
                    buildProjectionRelayGallery(level, random, box, c, 1, c + 19, Direction.SOUTH,
                            folded, gravity, chiseled, ModLootTables.INTERLAYER_EXPEDITION_CACHE);
                    buildSequenceSeal(level, random, box, c - 16, 1, c, Direction.WEST,
                            folded, gravity, chiseled, ModLootTables.T3_PUZZLE);
                    placeStructureSpawner(level, random, box, c + 28, 1, c - 11, ModEntities.VOID_WANDERER.get(), folded, chiseled);
                }
            }
        }

        /**
         * Builds from the outside in. First comes a radius 28 foundation disk at y 0, then trim
         * and inner rings, four gateways and causeways, and the colonnade, cornice and parapet.
         * After that come the stepped centre and survey rotunda, and then the four diagonal map
         * pavilions with cache chests. The vault chest sits at y 6, one above the rotunda floor
         * that buildSurveyRotunda lays at y 5.
         */
        private void buildCartographyCourt(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState foundation = Blocks.TUFF_BRICKS.defaultBlockState();
            BlockState wall = Blocks.STONE_BRICKS.defaultBlockState();
            BlockState trim = Blocks.CHISELED_TUFF_BRICKS.defaultBlockState();
            BlockState copper = Blocks.WEATHERED_COPPER.defaultBlockState();
            BlockState roof = Blocks.CUT_COPPER.defaultBlockState();

            architecturalDisk(level, box, c, 0, c, 28, foundation);
            architecturalRing(level, box, c, 1, c, 27, trim);
            architecturalRing(level, box, c, 1, c, 22, Blocks.POLISHED_TUFF.defaultBlockState());
            // Direction.Plane.HORIZONTAL yields the four horizontal directions, so each gateway
            // and causeway is built once per side with identical parameters.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 27, direction, 3, 9, wall, copper);
                buildRuneCauseway(level, box, c, 1, c, direction, 9, 27, 2,
                        Blocks.SMOOTH_STONE.defaultBlockState(), trim, ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState());
            }
            buildCircularColonnade(level, box, c, 1, c, 24, 16, 10, wall, LIT_COPPER_BULB, trim);
            buildStairCornice(level, box, c, 1, c, Footprint.square(26),
                    Blocks.TUFF_BRICK_STAIRS.defaultBlockState(), Blocks.TUFF_BRICK_SLAB.defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(27), 6,
                    Blocks.TUFF_BRICK_WALL.defaultBlockState(), copper);
            buildSteppedDisk(level, box, c, 1, c, 12, 4, foundation, Blocks.SMOOTH_STONE.defaultBlockState());
            buildSurveyRotunda(level, box, c, wall, copper, roof);

            // Pavilion centres are at the four diagonals, 18 blocks along each axis and about 25.5
            // blocks from centre. The loop index doubles as the pavilion's phase, which sets its
            // height.
            int[][] pavilions = {{-18, -18}, {18, -18}, {-18, 18}, {18, 18}};
            for (int i = 0; i < pavilions.length; i++) {
                int x = c + pavilions[i][0];
                int z = c + pavilions[i][1];
                buildMapPavilion(level, box, x, z, wall, trim, roof, i);
                // Each cache chest is placed after its pavilion, so its 5 by 5 pad at y 1 and the
                // 3 by 3 by 3 air pocket above it replace the pavilion's centre floor and anything
                // standing there.
                placeRewardChest(level, random, box, x, 2, z, ModLootTables.FAR_ECHO_CARTOGRAPHY_CACHE, foundation, copper);
            }
            // The vault's pad at y 5 overwrites the middle of the rotunda floor. The table and
            // lectern that follow at c minus and plus 3 stand just beyond the pad's reach of 2.
            placeRewardChest(level, random, box, c, 6, c, ModLootTables.FAR_ECHO_CARTOGRAPHY_VAULT, foundation, copper);
            // The gardens come before the workstations and the plinth, whose cells the beds' plant
            // draws reach.
            decorateSurveyGardens(level, random, box, c);
            placeBlock(level, Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), c - 3, 5, c, box);
            placeBlock(level, Blocks.LECTERN.defaultBlockState(), c + 3, 5, c, box);
            placeBlock(level, Blocks.SMITHING_TABLE.defaultBlockState(), c + 8, 2, c + 15, box);
            placeBlock(level, Blocks.CRAFTING_TABLE.defaultBlockState(), c + 15, 2, c, box);
            placeBlock(level, Blocks.FURNACE.defaultBlockState(), c - 15, 2, c, box);
            // The plinth stands 15 north of centre at y 2 in WAYFARER mode. setValue throws if the
            // block's state has no MODE property.
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.WAYFARER), c, 2, c - 15, box);
            // The rookery is built last, so its floor, ring and posts around (c + 11, c - 11)
            // replace any earlier blocks there.
            buildSurveyRookery(level, box, c);
        }

        /**
         * A raised hall on a radius 8 floor at y 5. A colonnade stands on that floor, with rings
         * narrowing from radius 7 at y 12 to 5 at y 16 and 3 at y 20. A copper pillar rises 18
         * from y 5 and a lightning rod sits at y 23, which is 5 + 18.
         */
        private void buildSurveyRotunda(WorldGenLevel level, BoundingBox box, int c,
                                        BlockState wall, BlockState copper, BlockState roof) {
            architecturalDisk(level, box, c, 5, c, 8, Blocks.SMOOTH_STONE.defaultBlockState());
            buildCircularColonnade(level, box, c, 5, c, 8, 12, 12, wall, LIT_COPPER_BULB, roof);
            architecturalRing(level, box, c, 12, c, 7, copper);
            architecturalRing(level, box, c, 16, c, 5, roof);
            architecturalRing(level, box, c, 20, c, 3, copper);
            architecturalPillar(level, box, c, 5, c, 18, Blocks.COPPER_BLOCK.defaultBlockState());
            placeBlock(level, Blocks.LIGHTNING_ROD.defaultBlockState(), c, 23, c, box);
            buildStairCornice(level, box, c, 5, c, Footprint.square(8),
                    Blocks.TUFF_BRICK_STAIRS.defaultBlockState(), Blocks.TUFF_BRICK_SLAB.defaultBlockState(), true);
            buildParapet(level, box, c, 6, c, Footprint.square(8), 5,
                    Blocks.TUFF_BRICK_WALL.defaultBlockState(), copper);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                int x = c + direction.getStepX() * 9;
                int z = c + direction.getStepZ() * 9;
                // The negated step points each ramp toward the centre. A start 9 blocks out with
                // length 10 covers offsets 9 down to 0, and the ramp climbs from y 1 to y 4
                // because 9 / 3 = 3. Width 3 spreads it one block to each side.
                buildBlockRamp(level, box, x, 1, z, -direction.getStepX(), -direction.getStepZ(),
                        10, 3, Blocks.SMOOTH_STONE.defaultBlockState());
            }
        }

        /**
         * Phase parity adds one block to the colonnade height (7 or 8) and lifts the roof ring,
         * cornice and top lantern by one for odd phases. Pavilions 1 and 3, the two at x + 18,
         * therefore stand one block taller than 0 and 2.
         */
        private void buildMapPavilion(WorldGenLevel level, BoundingBox box, int x, int z,
                                      BlockState wall, BlockState trim, BlockState roof, int phase) {
            architecturalDisk(level, box, x, 1, z, 6, Blocks.POLISHED_TUFF.defaultBlockState());
            buildCircularColonnade(level, box, x, 2, z, 5, 8, 7 + (phase % 2), wall, LIT_COPPER_BULB, roof);
            architecturalRing(level, box, x, 10 + (phase % 2), z, 4, roof);
            buildCornice(level, box, x, 9 + (phase % 2), z, Footprint.square(4), roof, trim);
            placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), x, 11 + (phase % 2), z, box);
        }

        /**
         * Four moss beds, each 18 blocks out on an axis. Each bed gets 10 random draws in the 7 by
         * 7 square around its centre, since nextInt(7) - 3 gives offsets of -3 to 3. A coin flip
         * picks azure bluet or cornflower, and a repeated cell is simply overwritten. The campfire
         * goes in last, so it replaces any plant drawn at the centre.
         */
        private void decorateSurveyGardens(WorldGenLevel level, RandomSource random, BoundingBox box, int c) {
            int[][] beds = {{0, -18}, {18, 0}, {0, 18}, {-18, 0}};
            for (int[] bed : beds) {
                int cx = c + bed[0];
                int cz = c + bed[1];
                architecturalDisk(level, box, cx, 1, cz, 5, Blocks.MOSS_BLOCK.defaultBlockState());
                // postProcess repeats for every chunk, so these draws are redone on each call, and
                // only the cells inside that call's box keep the result.
                for (int i = 0; i < 10; i++) {
                    int x = cx - 3 + random.nextInt(7);
                    int z = cz - 3 + random.nextInt(7);
                    BlockState plant = random.nextBoolean()
                            ? Blocks.AZURE_BLUET.defaultBlockState()
                            : Blocks.CORNFLOWER.defaultBlockState();
                    placeBlock(level, plant, x, 2, z, box);
                }
                placeBlock(level, Blocks.CAMPFIRE.defaultBlockState(), cx, 2, cz, box);
            }
        }

        /**
         * A small habitat at (c + 11, c - 11). It has a tuff floor at y 1, a copper ring of radius
         * 5 and a moss disk of radius 3 at y 2, and four stripped log posts 4 blocks out on each
         * axis with lanterns at y 6 (2 + 4). A WAYFARER chime stands at the centre between a note
         * block and a hay block.
         */
        private void buildSurveyRookery(WorldGenLevel level, BoundingBox box, int c) {
            int x = c + 11;
            int z = c - 11;
            architecturalDisk(level, box, x, 1, z, 5, Blocks.POLISHED_TUFF.defaultBlockState());
            architecturalRing(level, box, x, 2, z, 5, Blocks.WEATHERED_COPPER.defaultBlockState());
            architecturalDisk(level, box, x, 2, z, 3, Blocks.MOSS_BLOCK.defaultBlockState());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                int px = x + direction.getStepX() * 4;
                int pz = z + direction.getStepZ() * 4;
                architecturalPillar(level, box, px, 2, pz, 4, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
                placeBlock(level, Blocks.LANTERN.defaultBlockState(), px, 6, pz, box);
            }
            placeBlock(level, Blocks.NOTE_BLOCK.defaultBlockState(), x - 2, 3, z + 1, box);
            placeBlock(level, Blocks.HAY_BLOCK.defaultBlockState(), x + 2, 3, z + 1, box);
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.WAYFARER), x, 3, z, box);
        }

        /**
         * Lays a radius 32 mossy base, then the outer colonnade, cornice, parapet, gateways and
         * causeways. Next come three themed wings with cache chests, then the central stage with
         * its vault at y 7. Tables, lectern and plinth follow, then the flower beds, the sealed
         * manor east of centre and the listening sanctuary. Each later block replaces earlier ones
         * in shared cells.
         */
        private void buildConfluenceCourt(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState echo = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState rune = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
            BlockState mirror = ModBlocks.MIRROR_STONE_BRICKS.get().defaultBlockState();
            BlockState song = ModBlocks.SONGSTONE_BRICKS.get().defaultBlockState();
            BlockState reef = ModBlocks.REEF_LIMESTONE_BRICKS.get().defaultBlockState();

            architecturalDisk(level, box, c, 0, c, 32, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState());
            architecturalRing(level, box, c, 1, c, 31, rune);
            buildCircularColonnade(level, box, c, 1, c, 29, 24, 13, echo, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), rune);
            buildStairCornice(level, box, c, 1, c, Footprint.square(30),
                    ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(31), 6,
                    ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), rune);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 31, direction, 4, 12, echo, rune);
                buildRuneCauseway(level, box, c, 1, c, direction, 8, 31, 3,
                        echo, ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState(), rune);
            }
            // Parallel arrays: wing i uses palettes[i] in directions[i], so mirror stone goes
            // north, songstone east and reef limestone west. South is left open for the relay
            // gallery that addLandmarkGameplay places at that same distance of 19.
            BlockState[] palettes = {mirror, song, reef};
            Direction[] directions = {Direction.NORTH, Direction.EAST, Direction.WEST};
            for (int i = 0; i < directions.length; i++) {
                Direction direction = directions[i];
                int x = c + direction.getStepX() * 19;
                int z = c + direction.getStepZ() * 19;
                buildThemedWing(level, box, x, z, palettes[i], rune, i);
                // Each chest sits at y 3, one above the wing disk at y 2, and its pad replaces
                // that disk's centre.
                placeRewardChest(level, random, box, x, 3, z, ModLootTables.CHORUS_CONFLUENCE_CACHE, palettes[i], rune);
            }
            buildConfluenceStage(level, box, c, echo, rune);
            // The vault at y 7 puts its pad at y 6 over the stage's middle. The record and tuning
            // tables at c minus and plus 4 on y 6 fall outside that pad.
            placeRewardChest(level, random, box, c, 7, c, ModLootTables.CHORUS_CONFLUENCE_VAULT, echo, rune);
            placeBlock(level, ModBlocks.ARTIFACT_RECORD_TABLE.get().defaultBlockState(), c - 4, 6, c, box);
            placeBlock(level, ModBlocks.ARTIFACT_TUNING_TABLE.get().defaultBlockState(), c + 4, 6, c, box);
            placeBlock(level, Blocks.LECTERN.defaultBlockState(), c + 8, 2, c + 12, box);
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.CONFLUENCE), c, 2, c - 12, box);
            // The beds come after the tables and plinth. None of the bed draws, which reach at
            // most 15 blocks from centre on an axis, lands at a table's cell.
            decorateConfluenceBeds(level, random, box, c);
            buildSealedManor(level, box, c + 18, 1, c + 8, 4, 4, 2, 5,
                    ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(),
                    ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState(),
                    ModBlocks.ECHO_PLANKS.get().defaultBlockState(),
                    ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(),
                    ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
            // Built after the beds, so at (c - 12, c - 12), the centre of the first bed, its
            // floor, ring and disk replace that bed's moss and any plants in the cells they take.
            buildConfluenceListeningSanctuary(level, box, c);
        }

        /**
         * phase (0, 1 or 2) raises the colonnade height from 9 to 11 and lifts the two top rings
         * and the resonance candle by the same amount, so the north, east and west wings rise in
         * steps.
         */
        private void buildThemedWing(WorldGenLevel level, BoundingBox box, int x, int z,
                                     BlockState material, BlockState rune, int phase) {
            architecturalDisk(level, box, x, 2, z, 8, material);
            buildCircularColonnade(level, box, x, 3, z, 7, 12, 9 + phase, material, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), rune);
            architecturalRing(level, box, x, 13 + phase, z, 6, material);
            architecturalRing(level, box, x, 15 + phase, z, 4, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
            placeBlock(level, ModBlocks.RESONANCE_CANDLE.get().defaultBlockState(), x, 16 + phase, z, box);
        }

        /**
         * A stepped echo-brick base 5 high and radius 12, a 12-high colonnade from y 6, a tapering
         * stack of rings, a log pillar, and a lamp and finial on top.
         */
        private void buildConfluenceStage(WorldGenLevel level, BoundingBox box, int c,
                                          BlockState echo, BlockState rune) {
            buildSteppedDisk(level, box, c, 1, c, 12, 5, echo, rune);
            buildCircularColonnade(level, box, c, 6, c, 10, 12, 12, echo, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), rune);
            // y takes 9, 13, 17, 21 and 25, with 29 failing the bound. The radius becomes 11, 10,
            // 9, 7 and 6, since for example (21 - 9) / 3 = 4 gives 11 - 4 = 7, and the floor of 3
            // is never reached. y % 8 == 1 holds at 9, 17 and 25, so rune rings alternate with
            // glass.
            for (int y = 9; y <= 28; y += 4) {
                int radius = Math.max(3, 11 - (y - 9) / 3);
                architecturalRing(level, box, c, y, c, radius,
                        y % 8 == 1 ? rune : Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
            }
            // An echo log pillar 24 high from y 6. The lamp at y 30 and the finial from y 31 cap
            // the stage.
            architecturalPillar(level, box, c, 6, c, 24, ModBlocks.ECHO_LOG.get().defaultBlockState());
            placeBlock(level, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(), c, 30, c, box);
            buildSpireFinial(level, box, c, 31, c, 2, 5, echo, rune, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
            buildStairCornice(level, box, c, 6, c, Footprint.square(10),
                    ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), true);
            buildParapet(level, box, c, 7, c, Footprint.square(10), 5,
                    ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), rune);
        }

        /**
         * Four moss beds on the diagonals 12 blocks along each axis. (n + i) % 4 rotates which
         * plant comes first, so bed i opens with plant i, and its 12 draws give each of the four
         * plants three tries. A repeated cell takes the later draw.
         */
        private void decorateConfluenceBeds(WorldGenLevel level, RandomSource random, BoundingBox box, int c) {
            int[][] centers = {{-12, -12}, {12, -12}, {-12, 12}, {12, 12}};
            for (int i = 0; i < centers.length; i++) {
                int cx = c + centers[i][0];
                int cz = c + centers[i][1];
                architecturalDisk(level, box, cx, 1, cz, 5, Blocks.MOSS_BLOCK.defaultBlockState());
                for (int n = 0; n < 12; n++) {
                    int x = cx - 3 + random.nextInt(7);
                    int z = cz - 3 + random.nextInt(7);
                    BlockState plant = switch ((n + i) % 4) {
                        case 0 -> ModBlocks.ECHO_FLOWER.get().defaultBlockState();
                        case 1 -> ModBlocks.DREAM_FLOWER.get().defaultBlockState();
                        case 2 -> ModBlocks.STAR_MIST_BLOOM.get().defaultBlockState();
                        default -> ModBlocks.GLOW_FERN.get().defaultBlockState();
                    };
                    placeBlock(level, plant, x, 2, z, box);
                }
            }
        }

        /**
         * Sanctuary centred at (c - 12, c - 12). It has an echo floor at y 1, a rune ring of
         * radius 5 and mossy stone of radius 3 at y 2, four glass pillars 5 high at the corners
         * (±4, ±4) topped with candles at y 7 (2 + 5), four more candles 3 out on each axis, and a
         * CONFLUENCE chime at the centre.
         */
        private void buildConfluenceListeningSanctuary(WorldGenLevel level, BoundingBox box, int c) {
            int x = c - 12;
            int z = c - 12;
            BlockState echo = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState rune = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
            architecturalDisk(level, box, x, 1, z, 5, echo);
            architecturalRing(level, box, x, 2, z, 5, rune);
            architecturalDisk(level, box, x, 2, z, 3, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState());
            int[][] pillars = {{-4, -4}, {4, -4}, {-4, 4}, {4, 4}};
            for (int[] pillar : pillars) {
                architecturalPillar(level, box, x + pillar[0], 2, z + pillar[1], 5,
                        ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
                placeBlock(level, ModBlocks.RESONANCE_CANDLE.get().defaultBlockState(), x + pillar[0], 7, z + pillar[1], box);
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                placeBlock(level, ModBlocks.RESONANCE_CANDLE.get().defaultBlockState(),
                        x + direction.getStepX() * 3, 3, z + direction.getStepZ() * 3, box);
            }
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.CONFLUENCE), x, 3, z, box);
        }

        /**
         * Lays a radius 36 slate base and then the outer colonnade, cornice, parapet, radial
         * buttresses, gateways and causeways. Next come four corner conservatories with chests and
         * braziers, then the central spire. A helical walkway climbs to a short causeway and the
         * vault at y 32. The lectern, plinth, observation habitat and sealed manor come last.
         */
        private void buildEcologyDome(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState folded = ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState();
            BlockState chiseled = ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState();
            BlockState gravity = ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState();
            BlockState abyss = ModBlocks.ABYSSAL_STONE_BRICKS.get().defaultBlockState();
            BlockState glass = Blocks.TINTED_GLASS.defaultBlockState();

            architecturalDisk(level, box, c, 0, c, 36, ModBlocks.FOLDED_SLATE.get().defaultBlockState());
            architecturalRing(level, box, c, 1, c, 35, ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState());
            buildCircularColonnade(level, box, c, 1, c, 33, 24, 16, folded, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState(), chiseled);
            buildStairCornice(level, box, c, 1, c, Footprint.square(34),
                    ModBlocks.FOLDED_SLATE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.FOLDED_SLATE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(35), 6,
                    ModBlocks.FOLDED_SLATE_BRICK_WALL.get().defaultBlockState(), chiseled);
            buildRadialButtresses(level, box, c, 1, c, 25, 34, 12, gravity, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 35, direction, 4, 14, folded, chiseled);
                buildRuneCauseway(level, box, c, 1, c, direction, 9, 35, 3,
                        folded, gravity, ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState());
            }
            // Conservatory centres are at the diagonals 21 blocks along each axis. Index i picks
            // the soil and plant set inside buildDeepConservatory.
            int[][] conservatories = {{-21, -21}, {21, -21}, {-21, 21}, {21, 21}};
            for (int i = 0; i < conservatories.length; i++) {
                int x = c + conservatories[i][0];
                int z = c + conservatories[i][1];
                buildDeepConservatory(level, random, box, x, z, i, folded, glass);
                placeRewardChest(level, random, box, x, 3, z, ModLootTables.PALIMPSEST_ECOLOGY_CACHE, folded, chiseled);
                // Even i is on the west side (x - 21) and odd i on the east, so + 4 for even and -
                // 4 for odd always put the brazier on the side facing the centre.
                placeBlock(level, ModBlocks.DEEP_PROVISION_BRAZIER.get().defaultBlockState(), x + (i % 2 == 0 ? 4 : -4), 3, z, box);
            }
            buildEcologySpire(level, box, c, abyss, glass);
            // The walkway starts at y 5 and radius 9 and ends at y 31. Its last step, 104, lies at
            // angle 6.5 pi, which gives cos 0 and sin 1, so it finishes at (c, 31, c + 9), due
            // south of centre.
            buildHelicalWalkway(level, box, c, 9, 5, 31, gravity, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState());
            // This causeway at y 31 runs south from 2 to 9 blocks out, so it links the walkway's
            // end at offset 9 to the vault pad, which spans offsets 0 to 2 around the centre.
            buildRuneCauseway(level, box, c, 31, c, Direction.SOUTH, 2, 9, 1,
                    gravity, chiseled, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState());
            placeRewardChest(level, random, box, c, 32, c, ModLootTables.PALIMPSEST_ECOLOGY_VAULT,
                    abyss, ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState());
            // The lectern and plinth at y 2, 14 blocks off centre, stand outside the central
            // stepped disk's radius of 13.
            placeBlock(level, Blocks.LECTERN.defaultBlockState(), c + 8, 2, c + 14, box);
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.INTERLAYER), c, 2, c - 14, box);
            buildPalimpsestObservationHabitat(level, box, c);
            buildSealedManor(level, box, c + 20, 1, c + 8, 4, 4, 3, 5,
                    ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState(),
                    ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState(),
                    ModBlocks.FOLDED_SLATE.get().defaultBlockState(),
                    Blocks.TINTED_GLASS.defaultBlockState(),
                    ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
        }

        /**
         * A conservatory on a radius 9 floor with a colonnade and a tapering roof of rings.
         * Inside, a radius 5 soil disk at y 2 and a ring of 16 plants at y 3 both depend on phase
         * 0 to 3. The cache chest placed afterwards at y 3 clears the middle 3 by 3 of plants.
         */
        private void buildDeepConservatory(WorldGenLevel level, RandomSource random, BoundingBox box,
                                           int cx, int cz, int phase, BlockState folded, BlockState glass) {
            architecturalDisk(level, box, cx, 1, cz, 9, folded);
            buildCircularColonnade(level, box, cx, 2, cz, 8, 12, 10, folded, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState(), glass);
            // y runs 8, 10, 12, 14, 16 and 18, giving radii 9, 8, 7, 6, 5 and 4 (for example 9 -
            // (14 - 8) / 2 = 6), so the floor of 2 is never hit. y % 4 == 0 gives glass at 8, 12
            // and 16 and resonant slate between them.
            for (int y = 8; y <= 18; y += 2) {
                int radius = Math.max(2, 9 - (y - 8) / 2);
                architecturalRing(level, box, cx, y, cz, radius,
                        y % 4 == 0 ? glass : ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState());
            }
            BlockState soil = switch (phase) {
                case 0 -> ModBlocks.FOLDED_SLATE.get().defaultBlockState();
                case 1 -> ModBlocks.GRAVITY_SHALE.get().defaultBlockState();
                case 2 -> ModBlocks.ABYSSAL_STONE.get().defaultBlockState();
                default -> ModBlocks.SILENT_MUDSTONE.get().defaultBlockState();
            };
            architecturalDisk(level, box, cx, 2, cz, 5, soil);
            // Sixteen points at steps of pi / 8 make one full turn, with the distance cycling 2,
            // 3, 4, 5 through i % 4. For example i = 4 is at angle pi / 2 and distance 2, so it
            // lands at (cx, cz + 2). i % 3 == 0 chooses the first plant of the phase for i = 0, 3,
            // 6, 9, 12 and 15, six of the sixteen.
            for (int i = 0; i < 16; i++) {
                double angle = i * Math.PI / 8.0;
                int x = cx + (int) Math.round(Math.cos(angle) * (2 + i % 4));
                int z = cz + (int) Math.round(Math.sin(angle) * (2 + i % 4));
                BlockState plant = switch (phase) {
                    case 0 -> i % 3 == 0 ? ModBlocks.ARCHIVE_FUNGUS.get().defaultBlockState()
                            : ModBlocks.SEAM_GRASS.get().defaultBlockState();
                    case 1 -> i % 3 == 0 ? ModBlocks.WEIGHTLESS_BLOOM.get().defaultBlockState()
                            : ModBlocks.INVERSION_REED.get().defaultBlockState();
                    case 2 -> i % 3 == 0 ? ModBlocks.VOIDCAP.get().defaultBlockState()
                            : ModBlocks.HUSH_GRASS.get().defaultBlockState();
                    default -> i % 3 == 0 ? ModBlocks.MIRE_BELL.get().defaultBlockState()
                            : ModBlocks.MUTE_REED.get().defaultBlockState();
                };
                placeBlock(level, plant, x, 3, z, box);
            }
        }

        /**
         * Habitat at (c - 12, c + 12). It has a slate floor, a chiseled ring and an abyssal disk
         * at y 2, four tinted glass pillars 6 high at the corners (±4, ±4) with mute crystals at y
         * 8, two route nodes 3 out along x, and an INTERLAYER chime at the centre.
         */
        private void buildPalimpsestObservationHabitat(WorldGenLevel level, BoundingBox box, int c) {
            int x = c - 12;
            int z = c + 12;
            BlockState folded = ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState();
            BlockState glass = Blocks.TINTED_GLASS.defaultBlockState();
            architecturalDisk(level, box, x, 1, z, 5, folded);
            architecturalRing(level, box, x, 2, z, 5, ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState());
            architecturalDisk(level, box, x, 2, z, 3, ModBlocks.ABYSSAL_STONE.get().defaultBlockState());
            int[][] corners = {{-4, -4}, {4, -4}, {-4, 4}, {4, 4}};
            for (int[] corner : corners) {
                architecturalPillar(level, box, x + corner[0], 2, z + corner[1], 6, glass);
                placeBlock(level, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState(), x + corner[0], 8, z + corner[1], box);
            }
            placeBlock(level, ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState(), x - 3, 3, z, box);
            placeBlock(level, ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState(), x + 3, 3, z, box);
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.INTERLAYER), x, 3, z, box);
        }

        /**
         * A stepped abyssal base 5 high with radius 13, a 24-high colonnade from y 6, eight
         * shrinking rings, a pillar, a crystal at y 40 and a finial from y 41, followed by a
         * cornice and parapet at y 6 and y 7.
         */
        private void buildEcologySpire(WorldGenLevel level, BoundingBox box, int c,
                                       BlockState abyss, BlockState glass) {
            buildSteppedDisk(level, box, c, 1, c, 13, 5, abyss, ModBlocks.VEINED_ABYSSAL_STONE.get().defaultBlockState());
            buildCircularColonnade(level, box, c, 6, c, 11, 16, 24, abyss, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState(), glass);
            // y runs 10, 14, 18 up to 38, eight rings in all, with radii 12 down to 5; for example
            // y = 26 gives 12 - 16 / 4 = 8. y % 8 == 2 holds at 10, 18, 26 and 34, so suspended
            // crystal alternates with glass, starting with crystal.
            for (int y = 10; y <= 38; y += 4) {
                int radius = Math.max(3, 12 - (y - 10) / 4);
                architecturalRing(level, box, c, y, c, radius,
                        y % 8 == 2 ? ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState() : glass);
            }
            architecturalPillar(level, box, c, 6, c, 34, ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState());
            placeBlock(level, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState(), c, 40, c, box);
            buildSpireFinial(level, box, c, 41, c, 2, 5, abyss, ModBlocks.VEINED_ABYSSAL_STONE.get().defaultBlockState(), ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState());
            buildStairCornice(level, box, c, 6, c, Footprint.square(11),
                    ModBlocks.ABYSSAL_STONE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.ABYSSAL_STONE_BRICK_SLAB.get().defaultBlockState(), true);
            buildParapet(level, box, c, 7, c, Footprint.square(11), 5,
                    ModBlocks.ABYSSAL_STONE_BRICK_WALL.get().defaultBlockState(), glass);
        }

        /**
         * A spiral of radius-1 disks. The angle grows by pi / 16 per step, giving 32 steps per
         * turn, while y rises once every 4 steps, giving 8 blocks per turn. steps = (endY -
         * startY) * 4 makes the final step land exactly on endY, since that step divided by 4 is
         * endY - startY. Every 12th step adds a marker above the walkway and a support pillar from
         * y 1.
         */
        private void buildHelicalWalkway(WorldGenLevel level, BoundingBox box, int c, int radius,
                                         int startY, int endY, BlockState walkway, BlockState marker) {
            int steps = (endY - startY) * 4;
            for (int step = 0; step <= steps; step++) {
                double angle = step * Math.PI / 16.0;
                int x = c + (int) Math.round(Math.cos(angle) * radius);
                int z = c + (int) Math.round(Math.sin(angle) * radius);
                int y = startY + step / 4;
                architecturalDisk(level, box, x, y, z, 1, walkway);
                if (step % 12 == 0) {
                    placeBlock(level, marker, x, y + 1, z, box);
                    // The height is y - 1, floored at 1 for walkways starting at y 2 or lower. For
                    // the dome's first step at y 5 this is a pillar of height 4 starting at y 1.
                    architecturalPillar(level, box, x, 1, z, Math.max(1, y - 1),
                            ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState());
                }
            }
        }

        /**
         * Lays a radius 31 tuff base, then copper rings, the outer colonnade, cantilever terraces
         * to the south, cornice, parapet, and gateways, causeways and ramps on each side. Next
         * come four corner service halls with chests and a stepped centre with the signal tower. A
         * helical walkway climbs to the vault at y 28, followed by the workstations, yards, manor
         * and rest garden.
         */
        private void buildWayfarerHarbor(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState foundation = Blocks.TUFF_BRICKS.defaultBlockState();
            BlockState floor = Blocks.POLISHED_TUFF.defaultBlockState();
            BlockState trim = Blocks.CHISELED_TUFF_BRICKS.defaultBlockState();
            BlockState copper = Blocks.WEATHERED_COPPER.defaultBlockState();
            BlockState roof = Blocks.CUT_COPPER.defaultBlockState();
            BlockState bulb = LIT_COPPER_BULB;

            architecturalDisk(level, box, c, 0, c, 31, foundation);
            architecturalRing(level, box, c, 1, c, 30, trim);
            architecturalRing(level, box, c, 1, c, 24, copper);
            buildCircularColonnade(level, box, c, 1, c, 29, 24, 11, foundation, bulb, roof);
            buildCantileverTerraces(level, box, c, 2, c, Direction.SOUTH, 3, 9, 4,
                    floor, foundation, copper, bulb);
            buildStairCornice(level, box, c, 1, c, Footprint.square(30),
                    Blocks.TUFF_BRICK_STAIRS.defaultBlockState(),
                    Blocks.TUFF_BRICK_SLAB.defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(30), 6,
                    Blocks.TUFF_BRICK_WALL.defaultBlockState(), copper);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 30, direction, 4, 11, foundation, copper);
                buildRuneCauseway(level, box, c, 1, c, direction, 11, 30, 3, floor, trim,
                        ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState());
                // Each ramp starts 18 blocks out and runs 11 steps inward to offset 8, climbing
                // from y 1 to y 4 because 10 / 3 = 3.
                int rampX = c + direction.getStepX() * 18;
                int rampZ = c + direction.getStepZ() * 18;
                buildBlockRamp(level, box, rampX, 1, rampZ, -direction.getStepX(), -direction.getStepZ(), 11, 3, floor);
            }

            // Hall centres are at the diagonals 19 blocks along each axis. Index i picks each
            // hall's workstation: blast furnace, smoker, loom or stonecutter.
            int[][] halls = {{-19, -19}, {19, -19}, {-19, 19}, {19, 19}};
            for (int i = 0; i < halls.length; i++) {
                int x = c + halls[i][0];
                int z = c + halls[i][1];
                buildWayfarerServiceHall(level, box, x, z, i, foundation, trim, copper, roof);
                // The chest clears only the 3 by 3 around the hall's centre and lays its pad at y
                // 2 out to 2 blocks, so the workstation and crafting table 3 blocks to either side
                // remain.
                placeRewardChest(level, random, box, x, 3, z, ModLootTables.FAR_BELL_WAYFARER_CACHE, floor, copper);
            }

            buildSteppedDisk(level, box, c, 1, c, 13, 5, foundation, floor);
            buildCircularColonnade(level, box, c, 6, c, 11, 16, 10, foundation, bulb, copper);
            buildHarborSignalTower(level, box, c, foundation, copper, roof);
            // A short causeway at y 5 on top of the stepped centre, running east from 5 to 8
            // blocks out.
            buildRuneCauseway(level, box, c, 5, c, Direction.EAST, 5, 8, 1, floor, copper, trim);
            // Radius 8 from y 6 to y 27 gives 84 steps. The last angle of 5.25 pi puts the top at
            // about (c - 6, 27, c - 6), on the signal tower's radius 9 roof disk at y 27. Markers
            // come at steps 0, 12, and so on up to 84, eight of them.
            buildHelicalWalkway(level, box, c, 8, 6, 27, floor, LIT_COPPER_BULB);
            // The vault stands at y 28 on that roof disk, 5 blocks south of the tower's central
            // pillar, with its pad at y 27 replacing part of the roof.
            placeRewardChest(level, random, box, c, 28, c + 5, ModLootTables.FAR_BELL_WAYFARER_VAULT, floor, copper);
            placeBlock(level, Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), c - 5, 6, c, box);
            placeBlock(level, Blocks.CRAFTING_TABLE.defaultBlockState(), c + 5, 6, c, box);
            placeBlock(level, Blocks.SMITHING_TABLE.defaultBlockState(), c, 6, c - 5, box);
            placeBlock(level, Blocks.ENDER_CHEST.defaultBlockState(), c - 4, 6, c + 4, box);
            placeBlock(level, ModBlocks.COMMUNAL_ECHO_TABLE.get().defaultBlockState(), c + 3, 7, c + 3, box);
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.WAYFARER), c - 3, 7, c + 3, box);
            // The yards follow the workstations, and the manor and rest garden follow the yards.
            // Their disks and rings replace earlier blocks in any shared cells.
            decorateWayfarerYards(level, random, box, c);
            buildSealedManor(level, box, c + 16, 1, c + 7, 3, 3, 3, 5,
                    Blocks.TUFF_BRICKS.defaultBlockState(),
                    Blocks.CHISELED_TUFF_BRICKS.defaultBlockState(),
                    Blocks.POLISHED_TUFF.defaultBlockState(),
                    Blocks.GLASS.defaultBlockState(),
                    LIT_COPPER_BULB);
            buildWayfarerRestGarden(level, box, c);
        }

        /**
         * A hall on a radius 8 floor with a colonnade, a roof ring at y 11, a trim ring at y 13
         * and a lantern at y 14. The phase picks the workstation placed 3 blocks east of centre,
         * and a crafting table always stands 3 blocks west.
         */
        private void buildWayfarerServiceHall(WorldGenLevel level, BoundingBox box, int x, int z, int phase,
                                              BlockState wall, BlockState trim, BlockState copper, BlockState roof) {
            architecturalDisk(level, box, x, 1, z, 8, Blocks.POLISHED_TUFF.defaultBlockState());
            buildCircularColonnade(level, box, x, 2, z, 7, 10, 8, wall, LIT_COPPER_BULB, copper);
            architecturalRing(level, box, x, 11, z, 7, roof);
            architecturalRing(level, box, x, 13, z, 5, trim);
            placeBlock(level, Blocks.LANTERN.defaultBlockState(), x, 14, z, box);
            BlockState workstation = switch (phase) {
                case 0 -> Blocks.BLAST_FURNACE.defaultBlockState();
                case 1 -> Blocks.SMOKER.defaultBlockState();
                case 2 -> Blocks.LOOM.defaultBlockState();
                default -> Blocks.STONECUTTER.defaultBlockState();
            };
            placeBlock(level, workstation, x + 3, 3, z, box);
            placeBlock(level, Blocks.CRAFTING_TABLE.defaultBlockState(), x - 3, 3, z, box);
        }

        /**
         * A tower on a radius 7 floor at y 6 with a 20-high colonnade from y 7 and rings at y 15
         * and y 21. A radius 9 roof disk with a chiseled rim at y 27 serves as the walkway's
         * landing. A copper pillar 25 high rises from y 7, a finial starts at y 28 and a lightning
         * rod sits at y 33.
         */
        private void buildHarborSignalTower(WorldGenLevel level, BoundingBox box, int c,
                                            BlockState wall, BlockState copper, BlockState roof) {
            architecturalDisk(level, box, c, 6, c, 7, Blocks.SMOOTH_STONE.defaultBlockState());
            buildCircularColonnade(level, box, c, 7, c, 6, 12, 20, wall, LIT_COPPER_BULB, copper);
            architecturalRing(level, box, c, 15, c, 6, roof);
            architecturalRing(level, box, c, 21, c, 5, copper);
            architecturalDisk(level, box, c, 27, c, 9, roof);
            architecturalRing(level, box, c, 27, c, 9, Blocks.CHISELED_TUFF_BRICKS.defaultBlockState());
            architecturalPillar(level, box, c, 7, c, 25, Blocks.COPPER_BLOCK.defaultBlockState());
            buildSpireFinial(level, box, c, 28, c, 3, 4, roof, copper, LIT_COPPER_BULB);
            buildStairCornice(level, box, c, 6, c, Footprint.square(7),
                    Blocks.TUFF_BRICK_STAIRS.defaultBlockState(), Blocks.TUFF_BRICK_SLAB.defaultBlockState(), true);
            buildParapet(level, box, c, 7, c, Footprint.square(7), 5,
                    Blocks.TUFF_BRICK_WALL.defaultBlockState(), copper);
            placeBlock(level, Blocks.LIGHTNING_ROD.defaultBlockState(), c, 33, c, box);
        }

        /**
         * Four moss yards 20 blocks out on each axis, each with a central campfire and 8 random
         * plant draws in its 7 by 7 square. n % 2 alternates cornflower and azure bluet in a fixed
         * order, so only the cells are random.
         */
        private void decorateWayfarerYards(WorldGenLevel level, RandomSource random, BoundingBox box, int c) {
            int[][] yards = {{0, -20}, {20, 0}, {0, 20}, {-20, 0}};
            for (int i = 0; i < yards.length; i++) {
                int x = c + yards[i][0];
                int z = c + yards[i][1];
                architecturalDisk(level, box, x, 1, z, 5, Blocks.MOSS_BLOCK.defaultBlockState());
                placeBlock(level, Blocks.CAMPFIRE.defaultBlockState(), x, 2, z, box);
                for (int n = 0; n < 8; n++) {
                    int px = x - 3 + random.nextInt(7);
                    int pz = z - 3 + random.nextInt(7);
                    BlockState plant = n % 2 == 0
                            ? Blocks.CORNFLOWER.defaultBlockState()
                            : Blocks.AZURE_BLUET.defaultBlockState();
                    placeBlock(level, plant, px, 2, pz, box);
                }
            }
        }

        /**
         * Rest garden at (c + 12, c - 12). It has a tuff floor, a cut copper ring and a moss disk
         * at y 2, four copper posts 5 high at the corners (±4, ±4) with lanterns at y 7, a water
         * cauldron 3 blocks west, two hay blocks 3 blocks east, and a WAYFARER chime at the
         * centre.
         */
        private void buildWayfarerRestGarden(WorldGenLevel level, BoundingBox box, int c) {
            int x = c + 12;
            int z = c - 12;
            architecturalDisk(level, box, x, 1, z, 6, Blocks.POLISHED_TUFF.defaultBlockState());
            architecturalRing(level, box, x, 2, z, 5, Blocks.CUT_COPPER.defaultBlockState());
            architecturalDisk(level, box, x, 2, z, 3, Blocks.MOSS_BLOCK.defaultBlockState());
            int[][] canopyPosts = {{-4, -4}, {4, -4}, {-4, 4}, {4, 4}};
            for (int[] post : canopyPosts) {
                architecturalPillar(level, box, x + post[0], 2, z + post[1], 5,
                        Blocks.WEATHERED_COPPER.defaultBlockState());
                placeBlock(level, Blocks.LANTERN.defaultBlockState(), x + post[0], 7, z + post[1], box);
            }
            placeBlock(level, Blocks.WATER_CAULDRON.defaultBlockState(), x - 3, 3, z, box);
            placeBlock(level, Blocks.HAY_BLOCK.defaultBlockState(), x + 3, 3, z - 1, box);
            placeBlock(level, Blocks.HAY_BLOCK.defaultBlockState(), x + 3, 3, z + 1, box);
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.WAYFARER), x, 3, z, box);
        }

        /**
         * Lays a radius 35 mossy base, then rings, the outer colonnade, a courtyard cloister,
         * cornice, parapet, gateways and causeways. Next come four corner galleries with chests,
         * then the central arboretum. A helical walkway leads to a radius 11 deck at y 29 holding
         * the vault, workstations and the pollinator crown.
         */
        private void buildPrismaticConservatory(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState echo = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
            BlockState rune = ModBlocks.ECHO_RUNE_BRICKS.get().defaultBlockState();
            BlockState glass = ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState();
            BlockState moss = ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState();

            architecturalDisk(level, box, c, 0, c, 35, moss);
            architecturalRing(level, box, c, 1, c, 34, rune);
            architecturalRing(level, box, c, 1, c, 27, echo);
            buildCircularColonnade(level, box, c, 1, c, 32, 24, 14, echo, glass, rune);
            buildCourtyardCloister(level, box, c, 1, c, Footprint.square(24), 11, 4, moss, echo, rune, glass);
            buildStairCornice(level, box, c, 1, c, Footprint.square(33),
                    ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(34), 6,
                    ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), rune);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 34, direction, 4, 13, echo, rune);
                buildRuneCauseway(level, box, c, 1, c, direction, 10, 34, 3,
                        echo, ModBlocks.CRACKED_ECHO_STONE_BRICKS.get().defaultBlockState(), rune);
            }

            // Gallery i takes palettes[i]. Mirror stone goes to (-23, -23), songstone to (23,
            // -23), ashen bellstone to (-23, 23) and reef limestone to (23, 23).
            BlockState[] palettes = {ModBlocks.MIRROR_STONE_BRICKS.get().defaultBlockState(),
                    ModBlocks.SONGSTONE_BRICKS.get().defaultBlockState(),
                    ModBlocks.ASHEN_BELLSTONE_BRICKS.get().defaultBlockState(),
                    ModBlocks.REEF_LIMESTONE_BRICKS.get().defaultBlockState()};
            int[][] galleries = {{-23, -23}, {23, -23}, {-23, 23}, {23, 23}};
            for (int i = 0; i < galleries.length; i++) {
                int x = c + galleries[i][0];
                int z = c + galleries[i][1];
                buildPrismaticGallery(level, random, box, x, z, i, palettes[i], rune, glass);
                placeRewardChest(level, random, box, x, 3, z, ModLootTables.PRISMATIC_CANOPY_CACHE, palettes[i], rune);
            }

            buildSteppedDisk(level, box, c, 1, c, 14, 6, echo, moss);
            buildCanopyArboretum(level, box, c, echo, rune, glass);
            // Radius 10 from y 7 to y 29 gives 88 steps. The last angle of 5.5 pi puts the top at
            // (c, 29, c - 10), the north edge of the deck laid next at radius 11.
            buildHelicalWalkway(level, box, c, 10, 7, 29, echo, glass);
            architecturalDisk(level, box, c, 29, c, 11, echo);
            architecturalRing(level, box, c, 29, c, 11, rune);
            // The vault stands 7 blocks south of centre on the deck, opposite the walkway's
            // arrival point.
            placeRewardChest(level, random, box, c, 30, c + 7, ModLootTables.PRISMATIC_CANOPY_VAULT, echo, glass);
            placeBlock(level, ModBlocks.ARTIFACT_RECORD_TABLE.get().defaultBlockState(), c - 5, 7, c, box);
            placeBlock(level, ModBlocks.ARTIFACT_TUNING_TABLE.get().defaultBlockState(), c + 5, 7, c, box);
            placeBlock(level, Blocks.COMPOSTER.defaultBlockState(), c, 7, c - 5, box);
            placeBlock(level, Blocks.SMOKER.defaultBlockState(), c + 5, 7, c - 5, box);
            placeBlock(level, ModBlocks.COMMUNAL_ECHO_TABLE.get().defaultBlockState(), c + 3, 7, c + 3, box);
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.CONFLUENCE), c - 3, 7, c + 3, box);
            // The crown goes last, so its small disk at (c - 5, 29, c - 5) and its moss cells
            // replace the deck blocks there.
            buildCanopyPollinatorCrown(level, box, c);
        }

        /**
         * A gallery on a radius 9 floor with a radius 5 moss bed at y 2 and a 10-high colonnade.
         * Five tapering rings form the roof, and 16 random flower draws sit at y 3. A brewing
         * stand on even phases or a cauldron on odd phases stands 4 blocks east.
         */
        private void buildPrismaticGallery(WorldGenLevel level, RandomSource random, BoundingBox box,
                                           int x, int z, int phase, BlockState material,
                                           BlockState rune, BlockState glass) {
            architecturalDisk(level, box, x, 1, z, 9, material);
            architecturalDisk(level, box, x, 2, z, 5, Blocks.MOSS_BLOCK.defaultBlockState());
            buildCircularColonnade(level, box, x, 2, z, 8, 12, 10, material, glass, rune);
            // y runs 12, 14, 16, 18 and 20, giving radii 8, 7, 6, 5 and 4, so the floor of 3 is
            // never used. Glass goes where y % 4 == 0 (12, 16 and 20) and the gallery's material
            // on the other two rings.
            for (int y = 12; y <= 20; y += 2) {
                architecturalRing(level, box, x, y, z, Math.max(3, 8 - (y - 12) / 2),
                        y % 4 == 0 ? glass : material);
            }
            for (int n = 0; n < 16; n++) {
                int px = x - 3 + random.nextInt(7);
                int pz = z - 3 + random.nextInt(7);
                // (n + phase) % 4 rotates the starting flower per gallery, as in the confluence
                // beds. Sixteen draws give each flower four tries, with repeated cells
                // overwritten.
                BlockState plant = switch ((n + phase) % 4) {
                    case 0 -> ModBlocks.ECHO_FLOWER.get().defaultBlockState();
                    case 1 -> ModBlocks.DREAM_FLOWER.get().defaultBlockState();
                    case 2 -> ModBlocks.STAR_MIST_BLOOM.get().defaultBlockState();
                    default -> ModBlocks.GLOW_FERN.get().defaultBlockState();
                };
                placeBlock(level, plant, px, 3, pz, box);
            }
            placeBlock(level, phase % 2 == 0 ? Blocks.BREWING_STAND.defaultBlockState() : Blocks.CAULDRON.defaultBlockState(), x + 4, 3, z, box);
        }

        /**
         * Crown at (c - 5, c - 5) on the y 29 deck. It has four echo log perches 4 high at (±3,
         * ±3) with lamps at y 34, four moss cells 2 out on each axis each carrying one of the four
         * flowers at y 30, and a CONFLUENCE chime at the centre.
         */
        private void buildCanopyPollinatorCrown(WorldGenLevel level, BoundingBox box, int c) {
            int x = c - 5;
            int z = c - 5;
            architecturalDisk(level, box, x, 29, z, 4, ModBlocks.ECHO_MOSSY_STONE.get().defaultBlockState());
            int[][] perches = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
            for (int[] perch : perches) {
                architecturalPillar(level, box, x + perch[0], 30, z + perch[1], 4,
                        ModBlocks.ECHO_LOG.get().defaultBlockState());
                placeBlock(level, ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState(),
                        x + perch[0], 34, z + perch[1], box);
            }
            BlockState plantSoil = Blocks.MOSS_BLOCK.defaultBlockState();
            placeBlock(level, plantSoil, x - 2, 29, z, box);
            placeBlock(level, plantSoil, x + 2, 29, z, box);
            placeBlock(level, plantSoil, x, 29, z - 2, box);
            placeBlock(level, plantSoil, x, 29, z + 2, box);
            placeBlock(level, ModBlocks.ECHO_FLOWER.get().defaultBlockState(), x - 2, 30, z, box);
            placeBlock(level, ModBlocks.DREAM_FLOWER.get().defaultBlockState(), x + 2, 30, z, box);
            placeBlock(level, ModBlocks.STAR_MIST_BLOOM.get().defaultBlockState(), x, 30, z - 2, box);
            placeBlock(level, ModBlocks.GLOW_FERN.get().defaultBlockState(), x, 30, z + 2, box);
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.CONFLUENCE), x, 30, z, box);
        }

        /**
         * A 24-high colonnade from y 7, six tapering rings, a vertical echo log trunk 29 high,
         * three persistent leaf disks narrowing from radius 8 to 4, a glass cap at y 37, a finial
         * from y 38, and a cornice and parapet at y 7 and y 8.
         */
        private void buildCanopyArboretum(WorldGenLevel level, BoundingBox box, int c,
                                          BlockState echo, BlockState rune, BlockState glass) {
            buildCircularColonnade(level, box, c, 7, c, 13, 16, 24, echo, glass, rune);
            // y runs 13, 17, 21, 25, 29 and 33, giving radii 15, 13, 11, 9, 7 and 5; for example
            // (25 - 13) / 2 = 6 gives 9. y % 8 == 1 holds at 17, 25 and 33, so rune rings
            // alternate with glass, starting with glass.
            for (int y = 13; y <= 35; y += 4) {
                int radius = Math.max(4, 15 - (y - 13) / 2);
                architecturalRing(level, box, c, y, c, radius,
                        y % 8 == 1 ? rune : glass);
            }
            // AXIS Y stands the logs upright. setValue throws if the log block's state has no AXIS
            // property.
            architecturalPillar(level, box, c, 7, c, 29,
                    ModBlocks.ECHO_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS,
                            Direction.Axis.Y));
            // Vanilla LeavesBlock does not decay leaves whose PERSISTENT is true, so these disks
            // remain even though they stand apart from any log the block's distance check might
            // find.
            BlockState persistentEchoLeaves = ModBlocks.ECHO_LEAVES.get().defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true);
            BlockState persistentWhisperingLeaves = ModBlocks.WHISPERING_LEAVES.get().defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true);
            architecturalDisk(level, box, c, 24, c, 8, persistentEchoLeaves);
            architecturalDisk(level, box, c, 28, c, 6, persistentWhisperingLeaves);
            architecturalDisk(level, box, c, 32, c, 4, persistentEchoLeaves);
            placeBlock(level, glass, c, 37, c, box);
            buildSpireFinial(level, box, c, 38, c, 2, 4, echo, rune, glass);
            buildStairCornice(level, box, c, 7, c, Footprint.square(13),
                    ModBlocks.ECHO_STONE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.ECHO_STONE_BRICK_SLAB.get().defaultBlockState(), true);
            buildParapet(level, box, c, 8, c, Footprint.square(13), 5,
                    ModBlocks.ECHO_STONE_BRICK_WALL.get().defaultBlockState(), rune);
        }

        /**
         * Lays a radius 39 slate base with rings at radius 38 and 30, then the outer colonnade,
         * cornice, parapet, buttresses and a stepped ziggurat. Gateways and causeways follow, then
         * four corner bastions with chests and braziers and the central spire. A helical walkway
         * leads to a radius 12 deck at y 36 with the vault, then come the workstations, the
         * shelter habitat and the sealed manor.
         */
        private void buildExpeditionRing(WorldGenLevel level, RandomSource random, BoundingBox box) {
            int c = kind.size / 2;
            BlockState folded = ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState();
            BlockState resonant = ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState();
            BlockState chiseled = ModBlocks.CHISELED_FOLDED_SLATE.get().defaultBlockState();
            BlockState gravity = ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState();
            BlockState crystal = ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState();

            architecturalDisk(level, box, c, 0, c, 39, ModBlocks.FOLDED_SLATE.get().defaultBlockState());
            architecturalRing(level, box, c, 1, c, 38, resonant);
            architecturalRing(level, box, c, 1, c, 30, gravity);
            buildCircularColonnade(level, box, c, 1, c, 36, 32, 16, folded, crystal, chiseled);
            buildStairCornice(level, box, c, 1, c, Footprint.square(37),
                    ModBlocks.FOLDED_SLATE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.FOLDED_SLATE_BRICK_SLAB.get().defaultBlockState(), false);
            buildParapet(level, box, c, 1, c, Footprint.square(38), 6,
                    ModBlocks.FOLDED_SLATE_BRICK_WALL.get().defaultBlockState(), chiseled);
            buildRadialButtresses(level, box, c, 1, c, 29, 38, 14, gravity, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState());
            buildSteppedZiggurat(level, box, c, 1, c, 26, 3, 4, 0, folded, resonant,
                    ModBlocks.FOLDED_SLATE_BRICK_STAIRS.get().defaultBlockState(), crystal);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                buildCardinalGateway(level, box, c, 1, c, 38, direction, 5, 15, folded, chiseled);
                buildRuneCauseway(level, box, c, 1, c, direction, 12, 38, 4, folded, gravity, resonant);
            }

            // Bastion centres are at the diagonals 25 blocks along each axis. Index i selects the
            // bastion's pillar material and workstation.
            int[][] bastions = {{-25, -25}, {25, -25}, {-25, 25}, {25, 25}};
            for (int i = 0; i < bastions.length; i++) {
                int x = c + bastions[i][0];
                int z = c + bastions[i][1];
                buildExpeditionBastion(level, box, x, z, i, folded, chiseled, gravity, crystal);
                // The chest goes 5 blocks south of the bastion centre. There, its 3 by 3 air
                // pocket does not cut into the pillar that rises from the centre to y 19.
                placeRewardChest(level, random, box, x, 3, z + 5, ModLootTables.INTERLAYER_EXPEDITION_CACHE,
                        folded, chiseled);
                // Even i lies on the west side, so + 5 for even and - 5 for odd place the brazier
                // on the side facing the centre. The station placed by the bastion is always at x
                // - 4.
                placeBlock(level, ModBlocks.DEEP_PROVISION_BRAZIER.get().defaultBlockState(),
                        x + (i % 2 == 0 ? 5 : -5), 3, z, box);
            }

            buildSteppedDisk(level, box, c, 1, c, 16, 6, folded, gravity);
            buildExpeditionSpire(level, box, c, folded, chiseled, gravity, crystal);
            // Radius 11 from y 7 to y 36 gives 116 steps. The last angle of 7.25 pi puts the top
            // at about (c - 8, 36, c - 8), on the radius 12 deck laid next at y 36. The vault
            // stands on the opposite side at (c + 8, 37, c).
            buildHelicalWalkway(level, box, c, 11, 7, 36, gravity, crystal);
            architecturalDisk(level, box, c, 36, c, 12, folded);
            architecturalRing(level, box, c, 36, c, 12, resonant);
            placeRewardChest(level, random, box, c + 8, 37, c, ModLootTables.INTERLAYER_EXPEDITION_VAULT,
                    folded, crystal);
            // Workstations stand at y 7 on the central stepped disk, which is 6 high from y 1. The
            // communal table and plinth at y 8 sit one above them.
            placeBlock(level, Blocks.CRAFTING_TABLE.defaultBlockState(), c - 6, 7, c, box);
            placeBlock(level, Blocks.ENDER_CHEST.defaultBlockState(), c + 6, 7, c, box);
            placeBlock(level, Blocks.ANVIL.defaultBlockState(), c, 7, c - 6, box);
            placeBlock(level, Blocks.GRINDSTONE.defaultBlockState(), c + 5, 7, c + 5, box);
            placeBlock(level, ModBlocks.COMMUNAL_ECHO_TABLE.get().defaultBlockState(), c + 4, 8, c + 4, box);
            placeBlock(level, ModBlocks.REALM_SERVICE_PLINTH.get().defaultBlockState()
                    .setValue(RealmServicePlinthBlock.MODE,
                            RealmServicePlinthBlock.Mode.INTERLAYER), c - 4, 8, c + 4, box);
            // The shelter's disk at (c - 5, 7, c - 5) is laid after the workstations at y 7. With
            // radius 4 it can reach the crafting table at (c - 6, c), 5 blocks away, only if the
            // disk covers cells beyond its radius.
            buildInterlayerShelterHabitat(level, box, c);
            buildSealedManor(level, box, c + 23, 1, c + 10, 5, 5, 3, 5,
                    ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState(),
                    ModBlocks.BANDED_GRAVITY_SHALE.get().defaultBlockState(),
                    ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState(),
                    Blocks.TINTED_GLASS.defaultBlockState(),
                    ModBlocks.SKY_LAMP_GLASS.get().defaultBlockState());
        }

        /**
         * A bastion on a radius 10 floor with a gravity ring at y 2, an 11-high colonnade, rings
         * at y 14 and y 17, and a pillar 17 high from y 2 topped with a crystal at y 20. Phase
         * parity picks the pillar material, and phase 0 to 3 picks the station placed 4 blocks
         * west.
         */
        private void buildExpeditionBastion(WorldGenLevel level, BoundingBox box, int x, int z, int phase,
                                            BlockState folded, BlockState chiseled,
                                            BlockState gravity, BlockState crystal) {
            architecturalDisk(level, box, x, 1, z, 10, folded);
            architecturalRing(level, box, x, 2, z, 9, gravity);
            buildCircularColonnade(level, box, x, 2, z, 8, 12, 11, folded, crystal, chiseled);
            architecturalRing(level, box, x, 14, z, 8, gravity);
            architecturalRing(level, box, x, 17, z, 6, chiseled);
            architecturalPillar(level, box, x, 2, z, 17, phase % 2 == 0 ? gravity : folded);
            placeBlock(level, crystal, x, 20, z, box);
            BlockState station = switch (phase) {
                case 0 -> Blocks.BLAST_FURNACE.defaultBlockState();
                case 1 -> Blocks.SMOKER.defaultBlockState();
                case 2 -> Blocks.STONECUTTER.defaultBlockState();
                default -> Blocks.CARTOGRAPHY_TABLE.defaultBlockState();
            };
            placeBlock(level, station, x - 4, 3, z, box);
        }

        /**
         * Shelter at (c - 5, 7, c - 5). It has four gravity-shale pylons 4 high at (±3, ±3) topped
         * with crystals at y 12, a route node 3 blocks west, a space anchor 3 blocks east and an
         * INTERLAYER chime at the centre.
         */
        private void buildInterlayerShelterHabitat(WorldGenLevel level, BoundingBox box, int c) {
            int x = c - 5;
            int z = c - 5;
            architecturalDisk(level, box, x, 7, z, 4, ModBlocks.FOLDED_SLATE_BRICKS.get().defaultBlockState());
            int[][] pylons = {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
            for (int[] pylon : pylons) {
                architecturalPillar(level, box, x + pylon[0], 8, z + pylon[1], 4,
                        ModBlocks.GRAVITY_SHALE_BRICKS.get().defaultBlockState());
                placeBlock(level, ModBlocks.SUSPENDED_CRYSTAL.get().defaultBlockState(),
                        x + pylon[0], 12, z + pylon[1], box);
            }
            placeBlock(level, ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState(), x - 3, 8, z, box);
            placeBlock(level, ModBlocks.SPACE_ANCHOR.get().defaultBlockState(), x + 3, 8, z, box);
            placeBlock(level, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState()
                    .setValue(RealmHabitatChimeBlock.MODE,
                            RealmHabitatChimeBlock.Mode.INTERLAYER), x, 8, z, box);
        }

        /**
         * A radius 13 base at y 7 and a 30-high colonnade, with six rings tapering from y 14 to y
         * 39. A resonant pillar 36 high rises from y 7, a mute crystal sits at y 44 and a finial
         * starts at y 45, with a cornice and parapet at y 7 and y 8.
         */
        private void buildExpeditionSpire(WorldGenLevel level, BoundingBox box, int c,
                                          BlockState folded, BlockState chiseled,
                                          BlockState gravity, BlockState crystal) {
            architecturalDisk(level, box, c, 7, c, 13, gravity);
            buildCircularColonnade(level, box, c, 7, c, 12, 16, 30, folded, crystal, chiseled);
            // y runs 14, 19, 24, 29, 34 and 39. Integer division gives radii 13, 12, 10, 8, 7 and
            // 5; for example (24 - 14) / 3 = 3 gives 10. y % 10 == 4 holds at 14, 24 and 34, so
            // crystal rings alternate with gravity shale.
            for (int y = 14; y <= 41; y += 5) {
                int radius = Math.max(4, 13 - (y - 14) / 3);
                architecturalRing(level, box, c, y, c, radius,
                        y % 10 == 4 ? crystal : gravity);
            }
            architecturalPillar(level, box, c, 7, c, 36, ModBlocks.RESONANT_FOLDED_SLATE.get().defaultBlockState());
            placeBlock(level, ModBlocks.MUTE_CRYSTAL.get().defaultBlockState(), c, 44, c, box);
            buildSpireFinial(level, box, c, 45, c, 2, 5, folded, chiseled, crystal);
            buildStairCornice(level, box, c, 7, c, Footprint.square(12),
                    ModBlocks.GRAVITY_SHALE_BRICK_STAIRS.get().defaultBlockState(),
                    ModBlocks.GRAVITY_SHALE_BRICK_SLAB.get().defaultBlockState(), true);
            buildParapet(level, box, c, 8, c, Footprint.square(12), 5,
                    ModBlocks.GRAVITY_SHALE_BRICK_WALL.get().defaultBlockState(), chiseled);
        }

        // Ramp rises one block every three steps, spread sideways to the given width
        private void buildBlockRamp(WorldGenLevel level, BoundingBox box, int startX, int startY, int startZ,
                                    int stepX, int stepZ, int length, int width, BlockState state) {
            // The side vector (stepZ, -stepX) is the forward step turned a quarter, so lateral
            // offsets run across the ramp. Stepping east, (1, 0), gives a side vector of (0, -1).
            int sideX = stepZ;
            int sideZ = -stepX;
            for (int step = 0; step < length; step++) {
                // Integer division: steps 0 to 2 stay at startY and steps 3 to 5 are one higher,
                // so a length of 11 ends 3 blocks up.
                int y = startY + step / 3;
                // Runs from -width / 2 to width / 2 inclusive. Width 3 lays three blocks, while an
                // even width such as 4 would lay five.
                for (int lateral = -width / 2; lateral <= width / 2; lateral++) {
                    placeBlock(level, state,
                            startX + stepX * step + sideX * lateral,
                            y,
                            startZ + stepZ * step + sideZ * lateral,
                            box);
                }
            }
        }

        /**
         * Lays a pad under the chest, hollows out a pocket around it and places the loot chest
         * last. Everything is placed through placeBlock with local coordinates, so it follows the
         * piece's orientation and the current box.
         */
        private void placeRewardChest(WorldGenLevel level, RandomSource random, BoundingBox box,
                                      int x, int y, int z, ResourceKey<LootTable> loot,
                                      BlockState floor, BlockState accent) {
            // A 5 by 5 pad one below the chest. Cells with an offset of magnitude 2 on either axis
            // form the accent border, and the inner 3 by 3 takes the floor state. The pad
            // overwrites whatever the builder had there.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    placeBlock(level, Math.abs(dx) == 2 || Math.abs(dz) == 2 ? accent : floor,
                            x + dx, y - 1, z + dz, box);
                }
            }
            // Clears the 3 by 3 column from the chest level up 2 blocks. This removes walls,
            // plants or pillars so the chest has open space in front of it and above it.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        placeBlock(level, Blocks.AIR.defaultBlockState(), x + dx, y + dy, z + dz, box);
                    }
                }
            }
            // Comes after the air pass, so the chest is not overwritten by the cleared cell at the
            // same position.
            createChest(level, box, random, x, y, z, loot);
        }

        /**
         * Replaces every cell from y 1 up to height - 1 across the full size by size footprint
         * with air. A size of 69 and height of 38 clear y 1 to 37 in 69 by 69 columns, leaving y 0
         * for the foundation disks.
         */
        private void clearPlayableVolume(WorldGenLevel level, BoundingBox box) {
            BlockState air = Blocks.AIR.defaultBlockState();
            for (int x = 0; x < kind.size; x++) {
                for (int z = 0; z < kind.size; z++) {
                    // getWorldX and getWorldZ map local coordinates through the piece's
                    // orientation. This lets the check test the real column before any placement.
                    int worldX = getWorldX(x, z);
                    int worldZ = getWorldZ(x, z);
                    // Only columns inside the box being generated are cleared
                    if (worldX < box.minX() || worldX > box.maxX()
                            || worldZ < box.minZ() || worldZ > box.maxZ()) {
                        // Skipping whole columns here avoids making height - 1 placeBlock calls
                        // that would all fall outside the current chunk's box.
                        continue;
                    }
                    for (int y = 1; y < kind.height; y++) {
                        // The local x and z are passed, not the world values, because placeBlock
                        // applies the orientation itself.
                        placeBlock(level, air, x, y, z, box);
                    }
                }
            }
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            // The parent writes the shared piece fields first, and then the kind id is added under
            // the key that the loading constructor reads.
            super.addAdditionalSaveData(context, tag);
            tag.putString("ThreeRealmLandmarkKind", kind.id);
        }
    }
}
