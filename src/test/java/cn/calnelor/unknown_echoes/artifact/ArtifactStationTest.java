package cn.calnelor.unknown_echoes.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The record and tuning tables: using one opens it on the client, whose buttons send the
 * station's actions back to the server; the synced energy and journal show on the same screen.
 */
class ArtifactStationTest {
    private static final BlockPos RECORD = new BlockPos(3, 64, 0);
    private static final BlockPos TUNING = new BlockPos(-3, 64, 0);

    private static ClientRun stations(String name) {
        ClientRun run = new ClientRun(name);
        run.level.setBlockAndUpdate(RECORD, ModBlocks.ARTIFACT_RECORD_TABLE.get().defaultBlockState());
        run.level.setBlockAndUpdate(TUNING, ModBlocks.ARTIFACT_TUNING_TABLE.get().defaultBlockState());
        return run;
    }

    private static EchoOverviewScreen use(ClientRun run, BlockPos station) {
        run.player.gameMode.useItemOn(run.player, run.level, run.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(station), Direction.UP, station, false));
        return assertInstanceOf(EchoOverviewScreen.class, run.client.screen);
    }

    /** Presses the screen's button whose label starts with the action and names the artifact, a tick later. */
    private static void click(ClientRun run, String action, ArtifactType type) {
        run.boot.tick(1);
        Button button = run.client.screen.children().stream()
                .filter(candidate -> candidate.getMessage().getString().startsWith("screen.unknown_echoes.overview." + action + "[")
                        && candidate.getMessage().getString().contains(type.getId()))
                .findFirst().orElseThrow();
        button.onPress();
    }

    @Test
    void theRecordTableIssuesCredentialsAndAReissueVoidsTheEarlierOne() {
        ClientRun run = stations("Recorder");
        assertEquals(6, use(run, RECORD).children().size(), "one record button per artifact");
        click(run, "record", ArtifactType.STORM_COMPASS);
        assertEquals("[message.unknown_echoes.artifact.recorded]", run.messages());
        ItemStack first = run.player.getMainHandItem();
        assertTrue(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS, first));
        assertFalse(ArtifactManager.validateCredential(run.player, ArtifactType.TIDE_LANTERN, first));

        click(run, "record", ArtifactType.STORM_COMPASS);
        assertEquals("[message.unknown_echoes.artifact.reissued]", run.messages());
        assertEquals(1, ArtifactManager.getData(run.player).getLevel(ArtifactType.STORM_COMPASS));
        assertFalse(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS, first));
        assertTrue(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS,
                run.player.getInventory().items.get(1)));

        run.client.setScreen(null);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertEquals("[message.unknown_echoes.artifact.not_yours]", run.messages());
        assertEquals(100, ArtifactManager.getEnergy(run.player));
    }

    @Test
    void theTuningTableUpgradesForEnergyAndTunesToTheArtifactsWordsOnly() {
        ClientRun run = stations("Tuner");
        use(run, TUNING);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "tune.twin_spike", ArtifactType.RIFT_ANCHOR);
        assertEquals("[message.unknown_echoes.artifact.unclaimed, message.unknown_echoes.artifact.unclaimed]", run.messages());

        use(run, RECORD);
        click(run, "record", ArtifactType.RIFT_ANCHOR);
        use(run, TUNING);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        assertEquals("[message.unknown_echoes.artifact.recorded, message.unknown_echoes.artifact.upgraded,"
                + " message.unknown_echoes.artifact.upgraded, message.unknown_echoes.artifact.max_level]", run.messages());
        assertEquals(3, ArtifactManager.getData(run.player).getLevel(ArtifactType.RIFT_ANCHOR));
        assertEquals(10, ArtifactManager.getEnergy(run.player), "30 for level 2, 60 for level 3");
        JournalManager.addClue(run.player, new ExplorationClue("unknown_echoes:abyss_beacon", "unknown_echoes:echo_realm",
                new BlockPos(40, 70, -8), false));
        JournalManager.syncJournal(run.player);
        List<String> shown = run.client.render(0.0F).texts();
        assertTrue(shown.contains("screen.unknown_echoes.overview.energy[10, 100]"), shown.toString());
        assertTrue(shown.contains("screen.unknown_echoes.overview.clue[unknown_echoes:abyss_beacon, 40, 70, -8, ]"), shown.toString());

        click(run, "tune.lingering", ArtifactType.RIFT_ANCHOR);
        assertEquals("lingering", ArtifactManager.getData(run.player).getTuning(ArtifactType.RIFT_ANCHOR));
        ArtifactManager.tune(run.player, ArtifactType.RIFT_ANCHOR, "dual_anchor");
        assertEquals("[message.unknown_echoes.artifact.tuned, message.unknown_echoes.artifact.unknown_tuning]", run.messages());
        assertEquals("lingering", ArtifactManager.getData(run.player).getTuning(ArtifactType.RIFT_ANCHOR));
    }

    @Test
    void anActionAtTheWrongOrAFarStationIsRefused() {
        ClientRun run = stations("Stranger");
        use(run, RECORD);
        click(run, "record", ArtifactType.ECHO_LENS);
        run.client.setScreen(new EchoOverviewScreen(ArtifactStationBlock.Mode.TUNING, RECORD));
        click(run, "upgrade", ArtifactType.ECHO_LENS);
        run.client.setScreen(new EchoOverviewScreen(ArtifactStationBlock.Mode.TUNING, TUNING));
        run.player.setPos(-3.5, 64, 10.5);
        click(run, "upgrade", ArtifactType.ECHO_LENS);
        assertEquals("[message.unknown_echoes.artifact.recorded, message.unknown_echoes.artifact.no_station,"
                + " message.unknown_echoes.artifact.no_station]", run.messages());
        assertEquals(1, ArtifactManager.getData(run.player).getLevel(ArtifactType.ECHO_LENS));
        assertEquals(100, ArtifactManager.getEnergy(run.player));
    }
}
