/*
 * Plays three overworld puzzle mechanics the way a player would, on a fresh booted server for each
 * test: the chime echo core with its sequence runes, the foldpage pair core with its tiles, and
 * the projection resonance plate with its doors. Blocks are placed directly. The player acts
 * through use, and each reply is read with lastMessage. Results are checked through block state
 * properties, the cores' counters and the player's artifact energy.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import static cn.calnelor.unknown_echoes.RealmTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;

/**
 * The puzzle rooms, played as a player does: the chime echo core, fold-page pairs and the
 * projection plate.
 */
class PuzzleTest {
    /**
     * The puzzle core's spot, three blocks south of the origin; the plate test places its plate at
     * the same position on its own.
     */
    private static final BlockPos CORE = new BlockPos(0, 64, 3);


    private static String lastMessage(ServerPlayer player) {
        // Gives the translation key of the newest chat message, which is the reply to the last
        // interaction.
        return player.receivedMessages.getLast().getKey();
    }

    @Test
    void chimeCorePlaysItsDemoThenTheRightSequenceSolvesItAndAWrongNoteResets() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Listener");
        ServerLevel level = boot.overworld();
        // Runes sit at x -3, -1, 1 and 3 on z 6, each given its ORDER value 0 to 3.
        level.setBlockAndUpdate(CORE, ModBlocks.CHIME_ECHO_CORE.get().defaultBlockState());
        List<BlockPos> runes = new ArrayList<>();
        for (int order = 0; order < 4; order++) {
            BlockPos rune = new BlockPos(-3 + order * 2, 64, 6);
            level.setBlockAndUpdate(rune, ModBlocks.SEQUENCE_RUNE.get().defaultBlockState().setValue(SequenceRuneBlock.ORDER, order));
            runes.add(rune);
        }
        BlockPos sealed = new BlockPos(0, 65, 10);
        BlockPos sealedFar = new BlockPos(0, 65, 20);
        // On z, the near sealed stone is seven blocks from the core and the far one seventeen;
        // only the near one is within the ten-block clearing range.
        level.setBlockAndUpdate(sealed, ModBlocks.SEALED_STONE.get().defaultBlockState());
        level.setBlockAndUpdate(sealedFar, ModBlocks.SEALED_STONE.get().defaultBlockState());
        // Lowers energy by 50 before the puzzle, so the solve's refill of 25 shows as a rise in
        // the last assertion.
        ArtifactManager.spendEnergy(player, 50);

        // Before the demo has been heard a rune only gives a hint.
        use(player, runes.get(0));
        assertEquals("message.unknown_echoes.chime_echo_core.hint", lastMessage(player));
        assertFalse(lit(level, runes.get(0)));

        // Using the core starts the demo; a rune used while it plays answers that the core is
        // listening.
        use(player, CORE);
        assertEquals("message.unknown_echoes.chime_echo_core.demo", lastMessage(player));
        use(player, runes.get(1));
        assertEquals("message.unknown_echoes.chime_echo_core.listening", lastMessage(player));
        List<Integer> heard = new ArrayList<>();
        for (int tick = 0; tick < 100; tick++) {
            boot.tick(1);
            for (int order = 0; order < 4; order++) {
                // A rune is recorded only when its index differs from the last one heard, so a
                // note lit over several ticks counts once. For example, rune 2 lit for three ticks
                // and then rune 0 gives [2, 0].
                if (lit(level, runes.get(order)) && (heard.isEmpty() || heard.getLast() != order)) {
                    heard.add(order);
                }
            }
        }
        assertEquals(4, heard.size(), "each of the four notes lights its rune once: " + heard);
        assertTrue(runes.stream().noneMatch(rune -> lit(level, rune)), "the demo leaves every rune dark");

        use(player, runes.get(heard.get(0)));
        assertTrue(lit(level, runes.get(heard.get(0))));
        // Skips the second note, which the core must treat as wrong, turning every rune dark.
        use(player, runes.get(heard.get(2)));
        assertTrue(runes.stream().noneMatch(rune -> lit(level, rune)), "a wrong note resets the sequence");

        int energy = ArtifactManager.getEnergy(player);
        // Plays the whole heard order from the start, since the wrong note cleared the progress.
        for (int order : heard) {
            use(player, runes.get(order));
        }
        assertTrue(level.getBlockState(CORE).getValue(PuzzleCoreBlock.ACTIVE));
        assertTrue(level.getBlockState(sealed).isAir());
        assertTrue(level.getBlockState(sealedFar).is(ModBlocks.SEALED_STONE.get()), "only sealed stone within 10 blocks clears");
        assertEquals(energy + 25, ArtifactManager.getEnergy(player), "solving refills the configured 25");
    }

    /**
     * Whether the rune's LIT property is on.
     */
    private static boolean lit(ServerLevel level, BlockPos rune) {
        return level.getBlockState(rune).getValue(SequenceRuneBlock.LIT);
    }

    @Test
    void foldpagePairsRevealMatchAndSolveTheCore() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Reader");
        ServerLevel level = boot.overworld();
        level.setBlockAndUpdate(CORE, ModBlocks.FOLDPAGE_PAIR_CORE.get().defaultBlockState());
        List<BlockPos> tiles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BlockPos tile = new BlockPos(-3 + i * 2, 64, 6);
            level.setBlockAndUpdate(tile, ModBlocks.FOLDPAGE_TILE.get().defaultBlockState());
            tiles.add(tile);
        }
        // This tile is 27 blocks from the core and is never part of a working configuration.
        BlockPos stray = new BlockPos(0, 64, 30);
        level.setBlockAndUpdate(stray, ModBlocks.FOLDPAGE_TILE.get().defaultBlockState());
        FoldpagePairCoreBlockEntity core = (FoldpagePairCoreBlockEntity) level.getBlockEntity(CORE);
        // Three tiles are an odd count and include the far one, so the core accepts no pairs; the
        // seed 7 is used for both configurations.
        core.configure(List.of(tiles.get(0), tiles.get(1), stray), 7L);
        assertEquals(0, core.totalPairs(), "an odd or far tile list is refused");
        core.configure(tiles, 7L);
        // Four tiles make two pairs.
        assertEquals(2, core.totalPairs());

        use(player, stray);
        assertEquals("message.unknown_echoes.foldpage.silent", lastMessage(player));

        // Find the first tile's partner: a wrong pair lights nothing.
        int partner = -1;
        // Tries tile 0 against each other tile in turn, at most three tries. A match leaves the
        // partner lit; a mismatch darkens tile 0 again.
        for (int j = 1; j < 4 && partner < 0; j++) {
            use(player, tiles.get(0));
            use(player, tiles.get(j));
            if (level.getBlockState(tiles.get(j)).getValue(FoldpageTileBlock.LIT)) {
                partner = j;
            } else {
                assertEquals("message.unknown_echoes.foldpage.mismatch", lastMessage(player));
                assertFalse(level.getBlockState(tiles.get(0)).getValue(FoldpageTileBlock.LIT));
            }
        }
        assertTrue(partner > 0);
        assertEquals(1, core.matchedPairs());
        // A tile already matched answers that it is archived.
        use(player, tiles.get(0));
        assertEquals("message.unknown_echoes.foldpage.archived", lastMessage(player));

        List<BlockPos> rest = new ArrayList<>(tiles);
        // Removes the partner's index before index 0, so the partner's index still points at the
        // same tile. For example, partner 2 turns [t0, t1, t2, t3] into [t0, t1, t3], then [t1,
        // t3].
        rest.remove(partner);
        rest.remove(0);
        use(player, rest.get(0));
        use(player, rest.get(1));
        // The last two tiles have to be each other's pair, completing both pairs and activating
        // the core.
        assertEquals(2, core.matchedPairs());
        assertTrue(level.getBlockState(CORE).getValue(PuzzleCoreBlock.ACTIVE));
    }

    @Test
    void aProjectionOnThePlateOpensTheDoorsNearbyUntilItLeaves() {
        ExampleBoot boot = ExampleBoot.boot();
        boot.login("Caster");
        ServerLevel level = boot.overworld();
        // Seen from the plate, the resonance door is about 5.4 blocks away, the far door 11 and
        // the iron door about 2.8.
        BlockPos plate = new BlockPos(0, 64, 3);
        BlockPos door = new BlockPos(2, 64, 8);
        BlockPos farDoor = new BlockPos(0, 64, 14);
        BlockPos ironDoor = new BlockPos(-2, 64, 5);
        level.setBlockAndUpdate(plate, ModBlocks.PROJECTION_RESONANCE_PLATE.get().defaultBlockState());
        level.setBlockAndUpdate(door, ModBlocks.PROJECTION_RESONANCE_DOOR.get().defaultBlockState());
        level.setBlockAndUpdate(farDoor, ModBlocks.PROJECTION_RESONANCE_DOOR.get().defaultBlockState());
        // A vanilla door takes two blocks, so both halves are placed and both are checked for
        // opening.
        level.setBlockAndUpdate(ironDoor, Blocks.IRON_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        level.setBlockAndUpdate(ironDoor.above(), Blocks.IRON_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));

        boot.tick(5);
        // The logged-in player alone leaves the plate inactive.
        assertFalse(level.getBlockState(plate).getValue(ProjectionResonancePlateBlock.ACTIVE), "a player on the plate does nothing");

        // A projection is created from its entity type and added at the plate's centre.
        EchoProjectionEntity projection = ModEntities.ECHO_PROJECTION.get().create(level);
        projection.setPos(0.5, 64.0, 3.5);
        level.addFreshEntity(projection);
        boot.tick(1);
        assertTrue(level.getBlockState(plate).getValue(ProjectionResonancePlateBlock.ACTIVE));
        assertTrue(level.getBlockState(door).getValue(ProjectionResonanceDoorBlock.OPEN));
        // An open resonance door has no collision.
        assertTrue(level.getBlockState(door).getCollisionShape(level, door).isEmpty());
        assertTrue(level.getBlockState(ironDoor).getValue(BlockStateProperties.OPEN));
        assertTrue(level.getBlockState(ironDoor.above()).getValue(BlockStateProperties.OPEN));
        // The door eleven blocks away stays shut.
        assertFalse(level.getBlockState(farDoor).getValue(ProjectionResonanceDoorBlock.OPEN));

        boot.tick(20);
        assertTrue(level.getBlockState(door).getValue(ProjectionResonanceDoorBlock.OPEN), "open while the projection stays");
        // Moves the projection nine blocks off the plate; within ten ticks the plate and the doors
        // it opened are back to off and closed.
        projection.setPos(0.5, 64.0, 12.5);
        boot.tick(10);
        assertFalse(level.getBlockState(plate).getValue(ProjectionResonancePlateBlock.ACTIVE));
        assertFalse(level.getBlockState(door).getValue(ProjectionResonanceDoorBlock.OPEN));
        assertFalse(level.getBlockState(ironDoor).getValue(BlockStateProperties.OPEN));
    }
}
