/*
 * Drives the two artifact tables from the client. Using a table block opens an EchoOverviewScreen
 * bound to that table's mode and position, and clicking one of its buttons sends the action to the
 * server, whose reply arrives as a message key. The tests cover claiming and reissuing
 * credentials, upgrades paid in energy, tuning limited to an artifact's own options, the deep
 * echoes progress counts, and refusals when the screen names the wrong table or one too far away.
 * Screen labels are translation keys followed by their arguments in brackets, which is what click
 * and the text assertions match.
 */
package cn.calnelor.unknown_echoes.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.RealmTestSupport;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.entity.boss.InvertedGatekeeper;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The record and tuning tables: using one opens it on the client, whose buttons send the
 * station's actions back to the server; the synced energy and journal show on the same screen.
 */
class ArtifactStationTest {
    /**
     * The two tables stand six blocks apart on either side of the origin. The refusal test opens a
     * tuning screen at RECORD to produce a wrong-table case.
     */
    private static final BlockPos RECORD = new BlockPos(3, 64, 0);
    private static final BlockPos TUNING = new BlockPos(-3, 64, 0);

    private static ClientRun stations(String name) {
        ClientRun run = new ClientRun(name);
        run.level.setBlockAndUpdate(RECORD, ModBlocks.ARTIFACT_RECORD_TABLE.get().defaultBlockState());
        run.level.setBlockAndUpdate(TUNING, ModBlocks.ARTIFACT_TUNING_TABLE.get().defaultBlockState());
        return run;
    }

    /**
     * Uses the main-hand item on the table's top face. It fails the test unless the client now
     * shows an overview screen, which it returns.
     */
    private static EchoOverviewScreen use(ClientRun run, BlockPos station) {
        run.player.gameMode.useItemOn(run.player, run.level, run.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(station), Direction.UP, station, false));
        return assertInstanceOf(EchoOverviewScreen.class, run.client.screen);
    }

    /** Presses the screen's button whose label starts with the action and names the artifact, a tick later. */
    private static void click(ClientRun run, String action, ArtifactType type) {
        run.boot.tick(1);
        // The prefix includes the opening bracket, so the action must match the key exactly, and
        // the artifact id must appear among the arguments. orElseThrow fails the test when no such
        // button is shown.
        Button button = run.client.screen.children().stream()
                .filter(candidate -> candidate.getMessage().getString().startsWith("screen.unknown_echoes.overview." + action + "[")
                        && candidate.getMessage().getString().contains(type.getId()))
                .findFirst().orElseThrow();
        button.onPress();
    }

    @Test
    void theRecordTableIssuesCredentialsAndAReissueVoidsTheEarlierOne() {
        ClientRun run = stations("Recorder");
        // Six record buttons appear for a player who has claimed nothing.
        assertEquals(6, use(run, RECORD).children().size(), "one record button per artifact");
        click(run, "record", ArtifactType.STORM_COMPASS);
        assertEquals("[message.unknown_echoes.artifact.recorded]", run.messages());
        // The claim puts the new credential in the main hand, and it validates only for the
        // artifact it was issued for.
        ItemStack first = run.player.getMainHandItem();
        assertTrue(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS, first));
        assertFalse(ArtifactManager.validateCredential(run.player, ArtifactType.TIDE_LANTERN, first));

        // Reissuing keeps the level at 1 and puts the new credential in inventory slot 1. It voids
        // the first stack, which stays in the main hand.
        click(run, "record", ArtifactType.STORM_COMPASS);
        assertEquals("[message.unknown_echoes.artifact.reissued]", run.messages());
        assertEquals(1, ArtifactManager.getData(run.player).getLevel(ArtifactType.STORM_COMPASS));
        assertFalse(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS, first));
        assertTrue(ArtifactManager.validateCredential(run.player, ArtifactType.STORM_COMPASS,
                run.player.getInventory().items.get(1)));

        // With the screen closed, pressing use with the voided credential is refused as not_yours
        // before any energy is spent.
        run.client.setScreen(null);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertEquals("[message.unknown_echoes.artifact.not_yours]", run.messages());
        assertEquals(100, ArtifactManager.getEnergy(run.player));
    }

    @Test
    void theTuningTableUpgradesForEnergyAndTunesToTheArtifactsWordsOnly() {
        ClientRun run = stations("Tuner");
        // Both actions reach the server before anything is recorded, so both answer unclaimed.
        use(run, TUNING);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "tune.twin_spike", ArtifactType.RIFT_ANCHOR);
        assertEquals("[message.unknown_echoes.artifact.unclaimed, message.unknown_echoes.artifact.unclaimed]", run.messages());

        use(run, RECORD);
        click(run, "record", ArtifactType.RIFT_ANCHOR);
        use(run, TUNING);
        // Three upgrades from level 1: two succeed and the third hits the maximum of 3. The paid
        // costs of 30 and 60 leave 100 − 90 = 10, and the refused third charges nothing.
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        click(run, "upgrade", ArtifactType.RIFT_ANCHOR);
        assertEquals("[message.unknown_echoes.artifact.recorded, message.unknown_echoes.artifact.upgraded,"
                + " message.unknown_echoes.artifact.upgraded, message.unknown_echoes.artifact.max_level]", run.messages());
        assertEquals(3, ArtifactManager.getData(run.player).getLevel(ArtifactType.RIFT_ANCHOR));
        assertEquals(10, ArtifactManager.getEnergy(run.player), "30 for level 2, 60 for level 3");
        // The clue is added and synced while the tuning screen is open, so the next render shows
        // the synced energy and the new clue on that same screen. The clue line's last argument
        // renders empty.
        JournalManager.addClue(run.player, new ExplorationClue("unknown_echoes:abyss_beacon", "unknown_echoes:echo_realm",
                new BlockPos(40, 70, -8), false));
        JournalManager.syncJournal(run.player);
        List<String> shown = run.client.render(0.0F).texts();
        assertTrue(shown.contains("screen.unknown_echoes.overview.energy[10, 100]"), shown.toString());
        assertTrue(shown.contains("screen.unknown_echoes.overview.clue[unknown_echoes:abyss_beacon, 40, 70, -8, ]"), shown.toString());

        click(run, "tune.lingering", ArtifactType.RIFT_ANCHOR);
        assertEquals("lingering", ArtifactManager.getData(run.player).getTuning(ArtifactType.RIFT_ANCHOR));
        // A tuning outside the rift anchor's options is refused as unknown_tuning and leaves the
        // earlier lingering in place.
        ArtifactManager.tune(run.player, ArtifactType.RIFT_ANCHOR, "dual_anchor");
        assertEquals("[message.unknown_echoes.artifact.tuned, message.unknown_echoes.artifact.unknown_tuning]", run.messages());
        assertEquals("lingering", ArtifactManager.getData(run.player).getTuning(ArtifactType.RIFT_ANCHOR));
    }

    @Test
    void theOverviewCountsTheDeepEchoesProgressWhichRisesWithAClaimADefeatAndAClue() {
        ClientRun run = stations("Delver");
        // With nothing done, the deep echoes line carries four pairs of numbers whose first values
        // all start at 0.
        run.press(ClientGameEvents.OVERVIEW);
        assertTrue(run.client.render(0.0F).texts().contains("screen.unknown_echoes.overview.deep_echoes[0, 2, 0, 5, 0, 29, 0, 3]"));

        // Three actions each raise a different pair's first value from 0 to 1: claiming an
        // artifact, killing the inverted gatekeeper and using a clue map in Deep Echoes. The first
        // pair and all second values stay unchanged.
        use(run, RECORD);
        click(run, "record", ArtifactType.RIFT_ANCHOR);
        run.client.setScreen(null);
        InvertedGatekeeper gatekeeper = RealmTestSupport.spawn(run.level, ModEntities.INVERTED_GATEKEEPER.get(), 0.5, 6.5);
        // The boss runs ten ticks before the kill, and forty ticks pass after the clue map is
        // used, before the overview is reopened.
        run.boot.tick(10);
        gatekeeper.hurt(new DamageSource(DamageTypes.GENERIC_KILL), 1000.0F);
        run.player.teleportTo(run.boot.server.getLevel(ResourceKey.create(Registries.DIMENSION, EchoPermission.DEEP_ECHOES_ID)),
                0.5, 64.0, 0.5, 0.0F, 0.0F);
        run.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CLUE_MAP.get()));
        run.player.gameMode.useItem(run.player, run.player.level(), run.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        run.boot.tick(40);
        run.press(ClientGameEvents.OVERVIEW);
        List<String> shown = run.client.render(0.0F).texts();
        assertTrue(shown.contains("screen.unknown_echoes.overview.deep_echoes[0, 2, 1, 5, 1, 29, 1, 3]"), shown.toString());
    }

    @Test
    void anActionAtTheWrongOrAFarStationIsRefused() {
        ClientRun run = stations("Stranger");
        use(run, RECORD);
        click(run, "record", ArtifactType.ECHO_LENS);
        // A tuning screen pointed at the record table's position makes the upgrade fail as
        // no_station.
        run.client.setScreen(new EchoOverviewScreen(ArtifactStationBlock.Mode.TUNING, RECORD));
        click(run, "upgrade", ArtifactType.ECHO_LENS);
        run.client.setScreen(new EchoOverviewScreen(ArtifactStationBlock.Mode.TUNING, TUNING));
        // The next screen points at the real tuning table, but the player stands about 10.5 blocks
        // from it, which is refused the same way.
        run.player.setPos(-3.5, 64, 10.5);
        click(run, "upgrade", ArtifactType.ECHO_LENS);
        assertEquals("[message.unknown_echoes.artifact.recorded, message.unknown_echoes.artifact.no_station,"
                + " message.unknown_echoes.artifact.no_station]", run.messages());
        // Neither refused upgrade changes the lens's level or spends energy.
        assertEquals(1, ArtifactManager.getData(run.player).getLevel(ArtifactType.ECHO_LENS));
        assertEquals(100, ArtifactManager.getEnergy(run.player));
    }
}
