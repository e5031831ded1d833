/*
 * Tests the journal's structure searches on the seeded boot world: completing an abyss beacon in
 * the Echo Realm, the abyss beacon clue search that skips ruins whose beacon is already complete,
 * the clue map item, and ClueLocator's search among loaded chunks. The expected positions are
 * computed independently. The structure's random-spread placement picks its potential chunk for a
 * region from the level seed, and startCentre then generates that chunk to STRUCTURE_STARTS to
 * read the centre of its bounding box. Comparisons use only x and z through columnOf. Each search
 * runs over later ticks, so every request is followed by boot.tick before its message or clue is
 * checked.
 */
package cn.calnelor.unknown_echoes.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.EchoBeaconBlock;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The journal's structure searches: the clue map, the abyss beacon search and the search among
 * loaded structures.
 */
class ClueSearchTest {
    private static final ResourceLocation RESONANCE_BEACON = UnknownEchoes.id("resonance_beacon");
    private static final ResourceLocation ABYSS_BEACON = UnknownEchoes.id("abyss_beacon");

    /** The chunk the overworld's resonance beacon set picks in the region holding the chunk. */
    private static ChunkPos beaconChunk(ExampleBoot boot, int chunkX, int chunkZ) {
        ServerLevel level = boot.overworld();
        Holder<Structure> structure = boot.structures.getHolder(ResourceKey.create(Registries.STRUCTURE, RESONANCE_BEACON)).orElseThrow();
        // The structure's first placement is cast to RandomSpreadStructurePlacement;
        // getPotentialStructureChunk then gives the single candidate chunk of the region that
        // holds (chunkX, chunkZ) for this seed.
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement)
                level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure).getFirst();
        return placement.getPotentialStructureChunk(level.getSeed(), chunkX, chunkZ);
    }

    /** The x and z of the centre of the Echo Realm's abyss beacon ruin in the region holding the chunk. */
    private static List<Integer> abyssBeaconCentre(ExampleBoot boot, int chunkX, int chunkZ) {
        // The same computation as for the overworld, but run on the Echo Realm level, whose
        // generator places the abyss beacon ruins.
        return startCentre(boot, boot.server.getLevel(EchoBeaconBlock.ECHO_REALM), ABYSS_BEACON, chunkX, chunkZ);
    }

    /** The x and z of the centre of the structure's start in the region holding the chunk. */
    private static List<Integer> startCentre(ExampleBoot boot, ServerLevel level, ResourceLocation id, int chunkX, int chunkZ) {
        Holder<Structure> structure = boot.structures.getHolder(ResourceKey.create(Registries.STRUCTURE, id)).orElseThrow();
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement)
                level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure).getFirst();
        ChunkPos chunk = placement.getPotentialStructureChunk(level.getSeed(), chunkX, chunkZ);
        // Requesting the chunk at STRUCTURE_STARTS with loading allowed, and joining, generates it
        // far enough to hold its structure start. The bounding box centre is the position the
        // searches are expected to report.
        BlockPos centre = level.getChunkSource().getChunkFuture(chunk.x, chunk.z, ChunkStatus.STRUCTURE_STARTS, true).join()
                .orElse(null).getStartForStructure(structure.value()).getBoundingBox().getCenter();
        return List.of(centre.getX(), centre.getZ());
    }

    private static List<Integer> columnOf(ExplorationClue clue) {
        return List.of(clue.pos().getX(), clue.pos().getZ());
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        // Right-clicks the top face of the block with an empty hand, so the block's own use action
        // runs rather than an item's.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void completingTheMainLineAtAnAbyssBeaconRecordsTheNearestAbyssBeaconRuin() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Seeker");
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        BlockPos beacon = new BlockPos(0, 64, 0);
        // The player is given the beacon route from the resonance beacon to the Echo Realm before
        // the abyss beacons are used.
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.RESONANCE_BEACON_ID, EchoPermission.ECHO_REALM_ID);
        boot.overworld().setBlock(beacon, ModBlocks.ABYSS_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        use(player, beacon);
        boot.tick(5);
        assertEquals("message.unknown_echoes.abyss_beacon.wrong_realm", player.receivedMessages.getLast().getKey());
        // In the overworld the abyss beacon answers wrong_realm and no clue is recorded.
        assertTrue(JournalManager.getClues(player).isEmpty(), "an abyss beacon out of the Echo Realm completes nothing");

        realm.setBlock(beacon, ModBlocks.ABYSS_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        // The player stands next to the realm's beacon at the origin, so the search for the
        // nearest ruin starts from near (0, 0).
        player.teleportTo(realm, 2.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        use(player, beacon);
        boot.tick(5);

        assertEquals("message.unknown_echoes.completion.abyss_clue_added", player.receivedMessages.getLast().getKey());
        // Only one clue exists at this point, so the first one from the iterator is the abyss
        // beacon ruin.
        ExplorationClue clue = JournalManager.getClues(player).iterator().next();
        assertEquals(ABYSS_BEACON.toString(), clue.structureId());
        assertEquals("unknown_echoes:echo_realm", clue.dimension());
        // With this seed the ruin nearest the realm's origin is the one of the origin's region.
        assertEquals(abyssBeaconCentre(boot, 0, 0), columnOf(clue));
    }

    @Test
    void theAbyssBeaconSearchPassesRuinsWhoseBeaconThePlayerCompleted() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Pilgrim");
        player.teleportTo(boot.server.getLevel(EchoBeaconBlock.ECHO_REALM), 2.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        AbyssBeaconClueSearch.request(player, ABYSS_BEACON);
        boot.tick(5);
        List<Integer> nearest = columnOf(JournalManager.getClues(player).iterator().next());
        // A second request made while the first search is running returns SEARCHING. After the
        // ticks it reports abyss_clue_known, because the nearest ruin is already recorded.
        assertEquals(AbyssBeaconClueSearch.RequestResult.SEARCHING, AbyssBeaconClueSearch.request(player, ABYSS_BEACON));
        boot.tick(5);
        assertEquals("message.unknown_echoes.completion.abyss_clue_known", player.receivedMessages.getLast().getKey());

        // The mechanism id names the dimension and the ruin's column with y 60, followed by
        // ":complete". It marks the beacon of the recorded ruin as complete, so the next search
        // must skip that ruin.
        EchoAbilityManager.activateMechanism(player, "abyss_beacon:unknown_echoes:echo_realm:" + nearest.get(0) + ",60," + nearest.get(1) + ":complete");
        AbyssBeaconClueSearch.request(player, ABYSS_BEACON);
        boot.tick(5);
        assertEquals("message.unknown_echoes.completion.abyss_clue_added", player.receivedMessages.getLast().getKey());
        // With this seed the next nearest ruin is the one of the region west of the origin's.
        assertEquals(List.of(nearest, abyssBeaconCentre(boot, -32, 0)),
                JournalManager.getClues(player).stream().map(ClueSearchTest::columnOf).toList());

        player.teleportTo(boot.overworld(), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        assertEquals(AbyssBeaconClueSearch.RequestResult.UNAVAILABLE, AbyssBeaconClueSearch.request(player, ABYSS_BEACON),
                "the overworld places no abyss beacon ruins");
    }

    @Test
    void theClueMapFindsTheNearestUnknownStructureAndRecordsItOnce() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Cartographer");
        // Four maps allow three successful searches with one left over to show that a search
        // finding nothing consumes none.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CLUE_MAP.get(), 4));

        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.clue_map.started", player.receivedMessages.getLast().getKey());
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // The repeated use while the search runs is refused with already_searching, and the count
        // below shows it consumed no map.
        assertEquals("message.unknown_echoes.clue_map.already_searching", player.receivedMessages.getLast().getKey());
        boot.tick(40);
        assertEquals("message.unknown_echoes.clue_map.added", player.receivedMessages.getLast().getKey());
        // One map is used up only when a clue is added: 4 → 3.
        assertEquals(3, player.getMainHandItem().getCount());
        for (int map = 0; map < 2; map++) {
            player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            boot.tick(40);
        }

        // Every structure of the dimension is known now: nothing is left to search for.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.clue_map.unavailable", player.receivedMessages.getLast().getKey());
        // The refused fourth search leaves the last map: three found structures took three of the
        // four.
        assertEquals(1, player.getMainHandItem().getCount());
        // Each is the centre of the one nearest the player; with this seed, the one in the spawn's region.
        Map<String, List<Integer>> expected = new HashMap<>();
        for (String path : List.of("resonance_beacon", "far_echo_cartography_court", "far_bell_wayfarer_harbor")) {
            // Each expected column comes from the origin region's start, computed the same way as
            // in the abyss tests.
            expected.put(UnknownEchoes.id(path).toString(), startCentre(boot, boot.overworld(), UnknownEchoes.id(path), 0, 0));
        }
        Map<String, List<Integer>> recorded = new HashMap<>();
        for (ExplorationClue clue : JournalManager.getClues(player)) {
            assertEquals("minecraft:overworld", clue.dimension());
            recorded.put(clue.structureId(), columnOf(clue));
        }
        // Both maps are keyed by structure id, so the comparison ignores the order in which the
        // clues were found.
        assertEquals(expected, recorded);
    }

    @Test
    void theNearestLoadedStructureIsFoundOnlyWhereItsChunksAreLoaded() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = boot.overworld();
        // This is the resonance beacon's candidate chunk for the origin region, where the seeded
        // world has a beacon start.
        ChunkPos start = beaconChunk(boot, 0, 0);
        // Adding 15 to the chunk's minimum x and z gives the block in its far corner, still inside
        // the chunk.
        BlockPos near = new BlockPos(start.getMinBlockX() + 15, 64, start.getMinBlockZ() + 15);
        // With no player logged in, no chunks around the structure are loaded, so the loaded-only
        // search finds nothing.
        assertNull(ClueLocator.findNearestLoadedStructure(level, List.of(RESONANCE_BEACON), RESONANCE_BEACON, near), "no player, nothing loaded");

        ServerPlayer player = boot.login("Surveyor");
        // Moving the logged-in player to the query position puts the structure's chunks in the
        // loaded area before the search runs.
        player.setPos(near.getX(), near.getY(), near.getZ());
        ClueLocator.LoadedStructureTarget found = ClueLocator.findNearestLoadedStructure(level, List.of(RESONANCE_BEACON), null, near);
        assertEquals(RESONANCE_BEACON, found.id());
        assertEquals(near.getX(), found.pos().getX());
        assertEquals(near.getZ(), found.pos().getZ());
        // The overworld has no abyss beacon structures, so a search for that id finds nothing even
        // where chunks are loaded.
        assertNull(ClueLocator.findNearestLoadedStructure(level, List.of(UnknownEchoes.id("abyss_beacon")), null, near),
                "the abyss beacon stands in the Echo Realm only");
    }
}
