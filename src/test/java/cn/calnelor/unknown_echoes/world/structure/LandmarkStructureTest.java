/*
 * Checks the six realm landmarks: where each generates, what it builds, and how their puzzles and
 * tools behave. census scans a structure's bounding box into a sorted map of facility modes,
 * spawner type, chest counts by loot table and puzzle-block counts, and expected builds the map a
 * landmark should produce from a few counts, so one assertEquals compares a whole landmark. Other
 * tests visit a landmark with BeaconStructureTest.visit, find a puzzle block in its box, gather
 * neighbours with near, and play the puzzle through simulated clicks and server ticks.
 */
package cn.calnelor.unknown_echoes.world.structure;

import static cn.calnelor.unknown_echoes.RealmTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.block.RealmServicePlinthBlock;
import cn.calnelor.unknown_echoes.block.puzzle.FoldpagePairCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.FoldpageTileBlock;
import cn.calnelor.unknown_echoes.block.puzzle.ProjectionResonanceDoorBlock;
import cn.calnelor.unknown_echoes.block.puzzle.PuzzleCoreBlock;
import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.item.ItemActiveSkill;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The six realm landmarks: each generates in its realm and builds its facilities, spawner,
 * chests and puzzle rooms; their fold-page seals play; the fracture surveyor finds them.
 */
class LandmarkStructureTest {
    /**
     * Built from the Deep Echoes id so its level can be fetched from the server.
     */
    private static final ResourceKey<Level> DEEP_ECHOES = ResourceKey.create(Registries.DIMENSION, EchoPermission.DEEP_ECHOES_ID);

    /** What stands in a landmark: its facilities' modes, spawner, chests by loot table, puzzle blocks. */
    private static Map<String, Object> census(ServerLevel level, BoundingBox box) {
        // A TreeMap keeps the keys sorted, so a failing comparison prints both maps in the same
        // order.
        Map<String, Object> found = new TreeMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            BlockState state = level.getBlockState(pos);
            // Plinth, chime and spawner entries use put, so when a box holds several, the last one
            // in scan order is kept.
            if (state.is(ModBlocks.REALM_SERVICE_PLINTH.get())) {
                found.put("plinth", state.getValue(RealmServicePlinthBlock.MODE));
            } else if (state.is(ModBlocks.REALM_HABITAT_CHIME.get())) {
                found.put("habitat chime", state.getValue(RealmHabitatChimeBlock.MODE));
            } else if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
                found.put("spawner", spawner.getEntityType());
            } else if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                // Counts chests per loot-table path, e.g. each cache chest adds 1 under
                // "chests/far_echo_cartography_cache".
                found.merge(chest.getLootTable().location().getPath(), 1, (a, b) -> (Integer) a + 1);
            } else if (level.getBlockEntity(pos) instanceof FoldpagePairCoreBlockEntity core) {
                // Adds up the pair counts of every fold-page core in the box rather than counting
                // the cores.
                found.merge("fold-page pairs", core.totalPairs(), (a, b) -> (Integer) a + (Integer) b);
            } else if (state.is(ModBlocks.CHIME_ECHO_CORE.get()) || state.is(ModBlocks.PROJECTION_RESONANCE_PLATE.get())
                    || state.is(ModBlocks.PROJECTION_RESONANCE_DOOR.get()) || state.is(ModBlocks.SEQUENCE_RUNE.get())) {
                // Other puzzle blocks are counted by their registry path, e.g.
                // "projection_resonance_door".
                found.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath(), 1, (a, b) -> (Integer) a + 1);
            }
        }
        return found;
    }

    /**
     * Every landmark is expected to have one vault chest, one projection plate and nine projection
     * doors. Each seal room or chime court adds a t3 puzzle chest, each seal adds four fold-page
     * pairs, and each court adds one chime echo core and four sequence runes. For example, seals 1
     * and courts 1 give 2 puzzle chests, 4 pairs, 1 core and 4 runes.
     */
    private static Map<String, Object> expected(Object plinth, Object chime, EntityType<?> spawner, String chests, int caches,
            int seals, int courts) {
        Map<String, Object> expected = new TreeMap<>(Map.of("plinth", plinth, "habitat chime", chime, "spawner", spawner,
                "chests/" + chests + "_cache", caches, "chests/" + chests + "_vault", 1,
                "projection_resonance_plate", 1, "projection_resonance_door", 9));
        // Keys for absent puzzle rooms are left out rather than set to zero, because census never
        // writes a zero count.
        if (seals + courts > 0) {
            expected.put("chests/t3_puzzle", seals + courts);
        }
        if (seals > 0) {
            expected.put("fold-page pairs", 4 * seals);
        }
        if (courts > 0) {
            expected.putAll(Map.of("chime_echo_core", courts, "sequence_rune", 4 * courts));
        }
        return expected;
    }

    @Test
    void eachLandmarkBuildsItsFacilitiesSpawnerChestsAndPuzzleRoomsInItsRealm() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Explorer");
        ServerLevel overworld = boot.overworld();
        ServerLevel realm = boot.server.getLevel(BeaconStructureTest.ECHO_REALM);
        ServerLevel deep = boot.server.getLevel(DEEP_ECHOES);
        RealmServicePlinthBlock.Mode wayfarer = RealmServicePlinthBlock.Mode.WAYFARER;
        RealmServicePlinthBlock.Mode confluence = RealmServicePlinthBlock.Mode.CONFLUENCE;
        RealmServicePlinthBlock.Mode interlayer = RealmServicePlinthBlock.Mode.INTERLAYER;
        // Each row holds the level to search, the structure path, and the expected census.
        Object[][] landmarks = {
                {overworld, "far_echo_cartography_court", expected(wayfarer, RealmHabitatChimeBlock.Mode.WAYFARER,
                        ModEntities.LOST_RECORDER.get(), "far_echo_cartography", 5, 0, 0)},
                {overworld, "far_bell_wayfarer_harbor", expected(wayfarer, RealmHabitatChimeBlock.Mode.WAYFARER,
                        ModEntities.ECHO_REMNANT.get(), "far_bell_wayfarer", 5, 1, 0)},
                {realm, "chorus_confluence_court", expected(confluence, RealmHabitatChimeBlock.Mode.CONFLUENCE,
                        ModEntities.ECHO_WANDERER.get(), "chorus_confluence", 4, 1, 1)},
                {realm, "prismatic_canopy_conservatory", expected(confluence, RealmHabitatChimeBlock.Mode.CONFLUENCE,
                        ModEntities.CRYSTAL_NOISE_WISP.get(), "prismatic_canopy", 5, 0, 0)},
                {deep, "palimpsest_ecology_dome", expected(interlayer, RealmHabitatChimeBlock.Mode.INTERLAYER,
                        ModEntities.FOLDPAGE_BUG.get(), "palimpsest_ecology", 5, 0, 0)},
                {deep, "interlayer_expedition_ring", expected(interlayer, RealmHabitatChimeBlock.Mode.INTERLAYER,
                        ModEntities.VOID_WANDERER.get(), "interlayer_expedition", 5, 1, 0)},
        };
        for (Object[] landmark : landmarks) {
            ServerLevel level = (ServerLevel) landmark[0];
            // Each landmark is visited in its own level, and its whole bounding box is compared
            // with the expected map, with the path as the failure message.
            BoundingBox box = BeaconStructureTest.visit(boot, player, level, (String) landmark[1]).getBoundingBox();
            assertEquals(landmark[2], census(level, box), (String) landmark[1]);
        }
    }

    @Test
    void theCartographyCourtsGardenPlantsLeaveItsWorkstationsAndPlinthStanding() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Cartographer");
        ServerLevel level = boot.overworld();
        // In this court's region the beds' plant draws reach the crafting table's and the furnace's cells.
        BoundingBox box = BeaconStructureTest.visit(boot, player, level, "far_echo_cartography_court", 200).getBoundingBox();
        // Collects every block in the box, duplicates included; only presence matters for
        // containsAll.
        List<Block> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            found.add(level.getBlockState(pos).getBlock());
        }
        assertTrue(found.containsAll(List.of(Blocks.CRAFTING_TABLE, Blocks.FURNACE, ModBlocks.REALM_SERVICE_PLINTH.get())));
    }

    @Test
    void theFoldpagePairsOfAGeneratedSealRevealMatchAndOpenIt() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Reader");
        ServerLevel level = boot.overworld();
        BoundingBox box = BeaconStructureTest.visit(boot, player, level, "far_bell_wayfarer_harbor").getBoundingBox();
        // Keeps the last fold-page core in scan order; the tiles and sealed stones are then sought
        // within near's range of it.
        BlockPos core = null;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (level.getBlockState(pos).is(ModBlocks.FOLDPAGE_PAIR_CORE.get())) {
                core = pos.immutable();
            }
        }
        List<BlockPos> tiles = near(level, core, ModBlocks.FOLDPAGE_TILE.get().defaultBlockState());
        // Nine sealed stones close the room before it is solved.
        assertEquals(9, near(level, core, ModBlocks.SEALED_STONE.get().defaultBlockState()).size());
        // The player is placed three blocks below the core's centre, within reach of the tiles.
        player.teleportTo(level, core.getX() + 0.5, core.getY() - 3, core.getZ() + 0.5, 0.0F, 0.0F);

        // Match each remaining tile's partner; a wrong pair lights neither tile.
        int mismatches = 0;
        // Pairs tiles greedily: take the first remaining tile, click it with each other candidate,
        // and drop both as soon as the candidate lights. Each wrong guess sends the mismatch
        // message and leaves the first tile unlit.
        while (!tiles.isEmpty()) {
            BlockPos first = tiles.removeFirst();
            // Iterates over a snapshot, since a matched partner is removed from tiles during the
            // loop.
            for (BlockPos other : List.copyOf(tiles)) {
                use(player, first);
                use(player, other);
                if (level.getBlockState(other).getValue(FoldpageTileBlock.LIT)) {
                    tiles.remove(other);
                    break;
                }
                mismatches++;
                assertEquals("message.unknown_echoes.foldpage.mismatch", player.receivedMessages.getLast().getKey());
                assertFalse(level.getBlockState(first).getValue(FoldpageTileBlock.LIT));
            }
        }
        // The seed's layout makes at least one pair need a wrong guess, so the mismatch path is
        // actually exercised.
        assertTrue(mismatches > 0, "with this seed some pairs take more than one try");
        // Once every pair is matched, the core turns active and no sealed stone remains near it.
        assertTrue(level.getBlockState(core).getValue(PuzzleCoreBlock.ACTIVE));
        assertTrue(near(level, core, ModBlocks.SEALED_STONE.get().defaultBlockState()).isEmpty(), "the solved seal opens");
    }

    @Test
    void theFractureSurveyorFindsAGeneratedLandmarkOfItsRealm() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Surveyor");
        ServerLevel deep = boot.server.getLevel(DEEP_ECHOES);
        BoundingBox box = BeaconStructureTest.visit(boot, player, deep, "interlayer_expedition_ring").getBoundingBox();
        // Standing 60 blocks east of the ring's centre, the surveyor's report gives west as its
        // direction in the second message argument.
        player.teleportTo(deep, box.getCenter().getX() + 60.5, 64.0, box.getCenter().getZ() + 0.5, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FRACTURE_SURVEYOR.get()));

        assertTrue(((ItemActiveSkill) ModItems.FRACTURE_SURVEYOR.get()).activateItemSkill(deep, player, player.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertEquals("direction.unknown_echoes.west", ((Component) player.receivedMessages.getLast().getArgs()[1]).getKey());
        // Using the surveyor records exactly one journal clue: the landmark's id, the Deep Echoes
        // dimension, the structure's centre, and false.
        assertEquals(List.of(new ExplorationClue(UnknownEchoes.id("interlayer_expedition_ring").toString(), DEEP_ECHOES.location().toString(),
                box.getCenter(), false)), List.copyOf(JournalManager.getClues(player)));
    }

    @Test
    void theProjectorOnTheGalleryPlateOpensItsDoorsUntilTheProjectionLeaves() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Projector");
        ServerLevel level = boot.overworld();
        BoundingBox box = BeaconStructureTest.visit(boot, player, level, "far_echo_cartography_court").getBoundingBox();
        BlockPos plate = null;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (level.getBlockState(pos).is(ModBlocks.PROJECTION_RESONANCE_PLATE.get())) {
                plate = pos.immutable();
            }
        }
        // The doors counted are those within near's range of the plate; nine are expected.
        List<BlockPos> doors = near(level, plate, ModBlocks.PROJECTION_RESONANCE_DOOR.get().defaultBlockState());
        player.teleportTo(level, plate.getX() + 2.5, plate.getY(), plate.getZ() + 0.5, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_PROJECTOR.get()));
        // The player stands two blocks east of the plate and sneaks; the hit point is the plate's
        // centre, 0.1875 blocks (3/16) above its base.
        player.setShiftKeyDown(true);
        Vec3 onPlate = new Vec3(plate.getX() + 0.5, plate.getY() + 0.1875, plate.getZ() + 0.5);

        // One sneaking use of the projector on the plate opens all nine doors within a tick.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(onPlate, Direction.UP, plate, false));
        boot.tick(1);
        assertEquals(9, doors.stream().filter(door -> level.getBlockState(door).getValue(ProjectionResonanceDoorBlock.OPEN)).count());
        // Using the projector again, on a block two blocks east, one lower and two south of the
        // plate, closes every door within 10 ticks.
        use(player, plate.offset(2, -1, 2));
        boot.tick(10);
        assertTrue(doors.stream().noneMatch(door -> level.getBlockState(door).getValue(ProjectionResonanceDoorBlock.OPEN)),
                "a second projection sends the first away");

        // A fresh projection keeps the first door open until 10 ticks before its lifetime ends,
        // and the door is closed 10 ticks after, so the projection leaves on its own within that
        // window.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(onPlate, Direction.UP, plate, false));
        boot.tick(EchoProjectionEntity.LIFETIME_TICKS - 10);
        assertTrue(level.getBlockState(doors.getFirst()).getValue(ProjectionResonanceDoorBlock.OPEN));
        boot.tick(20);
        assertFalse(level.getBlockState(doors.getFirst()).getValue(ProjectionResonanceDoorBlock.OPEN), "the projection left by itself");
    }

    /**
     * Scans 10 blocks each way horizontally and 4 vertically (21 × 9 × 21 = 3969 positions) and
     * compares blocks only, so block-state properties are ignored; the positions returned are
     * immutable copies.
     */
    private static List<BlockPos> near(ServerLevel level, BlockPos centre, BlockState state) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-10, -4, -10), centre.offset(10, 4, 10))) {
            if (level.getBlockState(pos).getBlock() == state.getBlock()) {
                found.add(pos.immutable());
            }
        }
        return found;
    }

}
