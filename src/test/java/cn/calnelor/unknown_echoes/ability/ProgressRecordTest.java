/*
 * Checks the player's stored records through the managers that write them: abilities and mechanism
 * keys, journal clues and energy. The tests cover how these survive logout and respawn, the
 * record's size limit, the chain of Deep Echoes permissions read from the keys, ritual tokens and
 * advancements awarded from code. Each test boots its own server and logs in a fresh player, so
 * records start empty and energy starts at 100.
 */
package cn.calnelor.unknown_echoes.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.advancement.ModAdvancements;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.journal.EchoCompletionManager;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * The player's progress record, journal and energy: how they are kept, what fills them and the
 * permissions read from them.
 */
class ProgressRecordTest {
    @Test
    void theRecordJournalAndEnergyAreKeptAcrossLogoutAndRespawn() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Keeper");
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.TIDE_ECHO);
        // The beacon route writes the beacon, the dimension and the extra mechanism key
        // "abyss:complete". The player logged back in must still have all three.
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.ABYSS_BEACON_ID, EchoPermission.DEEP_ECHOES_ID, "abyss:complete");
        JournalManager.addClue(player, new ExplorationClue("unknown_echoes:spatial_rift", "unknown_echoes:deep_echoes", new BlockPos(5, 60, 9), false));
        // Spending 40 of the starting 100 leaves 60, which must survive the logout.
        ArtifactManager.spendEnergy(player, 40);
        boot.server.logout(player);

        ServerPlayer back = boot.login("Keeper");
        assertTrue(EchoAbilityManager.hasAbility(back, EchoAbilityType.TIDE_ECHO));
        assertTrue(EchoAbilityManager.hasActivatedMechanism(back, "abyss:complete"));
        assertEquals(1, JournalManager.getClues(back).size());
        assertEquals(60, ArtifactManager.getEnergy(back));

        // Death and respawn replace the player object, yet the beacon still grants Deep Echoes
        // entry and the clue is still there.
        back.hurt(back.damageSources().generic(), 1000.0F);
        ServerPlayer respawned = boot.server.getPlayerList().respawn(back, false);
        assertTrue(EchoAbilityManager.hasActivatedBeacon(respawned, EchoPermission.ABYSS_BEACON_ID));
        assertTrue(EchoPermission.canEnterDeepEchoes(respawned));
        assertEquals(1, JournalManager.getClues(respawned).size());
    }

    @Test
    void aFullRecordRefusesWholeWritesAndAKnownClueIsNotAddedAgain() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Hoarder");
        // Fills every slot of the record but one, so exactly one more write fits.
        for (int i = 0; i < EchoAbilityManager.MAX_RECORDS - 1; i++) {
            assertTrue(EchoAbilityManager.activateMechanism(player, "key:" + i));
        }
        // Two new keys with one slot left are refused as a whole: neither is written, not even the
        // first.
        assertFalse(EchoAbilityManager.activateMechanisms(player, "a", "b"));
        assertFalse(EchoAbilityManager.hasActivatedMechanism(player, "a"));
        // Recording a key that is already present takes no slot and still reports success.
        assertTrue(EchoAbilityManager.activateMechanism(player, "key:0"), "a key already there still counts as recorded");
        // Boss defeats share the record's capacity: this one takes the last slot, so the next boss
        // is refused.
        assertTrue(EchoAbilityManager.markBossDefeated(player, EchoPermission.RIFT_WARDEN_ID));
        assertFalse(EchoAbilityManager.markBossDefeated(player, EchoPermission.VOID_PROPHET_ID));

        ExplorationClue clue = new ExplorationClue("unknown_echoes:folded_archive", "unknown_echoes:deep_echoes", BlockPos.ZERO, false);
        assertTrue(JournalManager.addClue(player, clue));
        // A clue with the same structure, dimension and position, differing only in its flag,
        // counts as the known clue and is not added.
        assertFalse(JournalManager.addClue(player, new ExplorationClue(clue.structureId(), clue.dimension(), clue.pos(), true)));
    }

    @Test
    void eachDeepEchoesStepIsOpenedByTheKeysOfTheOneBefore() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Pilgrim");
        // A refresh before any beacon opens nothing. After the resonance beacon route to the echo
        // realm, the next refresh opens calibration of the abyss beacon.
        EchoCompletionManager.refreshMainlineCompletion(player);
        assertFalse(EchoPermission.canCalibrateAbyssBeacon(player));
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.RESONANCE_BEACON_ID, EchoPermission.ECHO_REALM_ID);
        EchoCompletionManager.refreshMainlineCompletion(player);
        assertTrue(EchoPermission.canCalibrateAbyssBeacon(player));

        // Each permission below turns on only after the keys of the step before it are written:
        // the abyss route for entry, the fracture hall key for the void prophet, the gravity trial
        // for the gravity mechanism, and both void keys for the void route and the world echo
        // summon.
        assertFalse(EchoPermission.canEnterDeepEchoes(player));
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.ABYSS_BEACON_ID, EchoPermission.DEEP_ECHOES_ID);
        assertTrue(EchoPermission.canEnterDeepEchoes(player));
        assertFalse(EchoPermission.canStartVoidProphet(player));
        EchoAbilityManager.activateMechanism(player, "deep_route:fracture_hall:complete");
        assertTrue(EchoPermission.canStartVoidProphet(player));

        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        // Unlocking gravity echo alone is not enough; the trial key is also required.
        assertFalse(EchoPermission.canUseGravityMechanism(player), "the gravity trial is not passed yet");
        EchoAbilityManager.activateMechanism(player, "deep:gravity_trial");
        assertTrue(EchoPermission.canUseGravityMechanism(player));
        assertFalse(EchoPermission.hasVoidRouteReady(player));
        assertFalse(EchoPermission.canSummonWorldEcho(player));
        EchoAbilityManager.activateMechanisms(player, "deep:void_route_ready", "deep:void_trial");
        assertTrue(EchoPermission.hasVoidRouteReady(player));
        assertTrue(EchoPermission.canSummonWorldEcho(player));
    }

    @Test
    void aRitualHandsOutItsTokenAgainUntilItIsSpent() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Ritualist");
        // With no ritual record there is nothing to reissue, so this returns false.
        assertFalse(ResonanceTokenManager.reissueIfMissing(player, EchoAbilityType.VOID_ECHO));
        ResonanceTokenManager.grantRitual(player, EchoAbilityType.VOID_ECHO);
        assertTrue(ResonanceTokenManager.hasRitualRecord(player, EchoAbilityType.VOID_ECHO));
        // The ritual puts the void token in the first inventory slot and gives no valid token for
        // any other ability.
        assertTrue(player.getInventory().items.getFirst().is(ModItems.VOID_RESONANCE_TOKEN.get()));
        assertFalse(ResonanceTokenManager.hasValidToken(player, EchoAbilityType.GRAVITY_ECHO));

        player.getInventory().items.clear();
        // Reissue puts back a missing token once. With the token back, a second call does nothing.
        // Consuming removes it, and a second consume finds none.
        assertTrue(ResonanceTokenManager.reissueIfMissing(player, EchoAbilityType.VOID_ECHO));
        assertFalse(ResonanceTokenManager.reissueIfMissing(player, EchoAbilityType.VOID_ECHO));
        assertTrue(ResonanceTokenManager.consumeToken(player, EchoAbilityType.VOID_ECHO));
        assertFalse(ResonanceTokenManager.consumeToken(player, EchoAbilityType.VOID_ECHO));
    }

    @Test
    void advancementsTheCodeAwardsAreGrantedOnce() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Explorer");
        ModAdvancements.recordDeepEchoesEntry(player);
        ModAdvancements.award(player, "space_anchors");
        // Awarding an unknown advancement id does not throw. Only the two advancements awarded
        // here are done, while fracture_hall stays open.
        ModAdvancements.award(player, "no_such_advancement");
        assertTrue(player.getAdvancements().getOrStartProgress(boot.advancements.get(UnknownEchoes.id("deep_echoes_entry"))).isDone());
        assertTrue(player.getAdvancements().getOrStartProgress(boot.advancements.get(UnknownEchoes.id("space_anchors"))).isDone());
        assertFalse(player.getAdvancements().getOrStartProgress(boot.advancements.get(UnknownEchoes.id("fracture_hall"))).isDone());
    }
}
