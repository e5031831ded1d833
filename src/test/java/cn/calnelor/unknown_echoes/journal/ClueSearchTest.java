package cn.calnelor.unknown_echoes.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.junit.jupiter.api.Test;

/**
 * The journal's structure searches: the clue map and the search among loaded structures.
 */
class ClueSearchTest {
    private static final ResourceLocation RESONANCE_BEACON = UnknownEchoes.id("resonance_beacon");

    /** The chunk the overworld's resonance beacon set picks in the region holding the chunk. */
    private static ChunkPos beaconChunk(ExampleBoot boot, int chunkX, int chunkZ) {
        ServerLevel level = boot.overworld();
        Holder<Structure> structure = boot.structures.getHolder(ResourceKey.create(Registries.STRUCTURE, RESONANCE_BEACON)).orElseThrow();
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement)
                level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure).getFirst();
        return placement.getPotentialStructureChunk(level.getSeed(), chunkX, chunkZ);
    }

    @Test
    void theClueMapFindsTheNearestUnknownStructureAndRecordsItOnce() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Cartographer");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CLUE_MAP.get(), 2));

        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.clue_map.started", player.receivedMessages.getLast().getKey());
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.clue_map.already_searching", player.receivedMessages.getLast().getKey());
        boot.tick(40);

        assertEquals("message.unknown_echoes.clue_map.added", player.receivedMessages.getLast().getKey());
        ExplorationClue clue = JournalManager.getClues(player).iterator().next();
        assertEquals(RESONANCE_BEACON.toString(), clue.structureId());
        assertEquals("minecraft:overworld", clue.dimension());
        // The 31-block ruin's centre lies in its start chunk; with this seed the nearest start is in the spawn's region.
        assertEquals(beaconChunk(boot, 0, 0), new ChunkPos(clue.pos()), "the centre of the ruin nearest the player");
        assertEquals(1, player.getMainHandItem().getCount());

        // Every structure of the dimension is known now: nothing is left to search for.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.clue_map.unavailable", player.receivedMessages.getLast().getKey());
        assertEquals(1, JournalManager.getClues(player).size());
    }

    @Test
    void theNearestLoadedStructureIsFoundOnlyWhereItsChunksAreLoaded() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = boot.overworld();
        ChunkPos start = beaconChunk(boot, 0, 0);
        BlockPos near = new BlockPos(start.getMinBlockX() + 15, 64, start.getMinBlockZ() + 15);
        assertNull(ClueLocator.findNearestLoadedStructure(level, List.of(RESONANCE_BEACON), RESONANCE_BEACON, near), "no player, nothing loaded");

        ServerPlayer player = boot.login("Surveyor");
        player.setPos(near.getX(), near.getY(), near.getZ());
        ClueLocator.LoadedStructureTarget found = ClueLocator.findNearestLoadedStructure(level, List.of(RESONANCE_BEACON), null, near);
        assertEquals(RESONANCE_BEACON, found.id());
        assertEquals(near.getX(), found.pos().getX());
        assertEquals(near.getZ(), found.pos().getZ());
        assertNull(ClueLocator.findNearestLoadedStructure(level, List.of(UnknownEchoes.id("abyss_beacon")), null, near),
                "the abyss beacon stands in the Echo Realm only");
    }
}
