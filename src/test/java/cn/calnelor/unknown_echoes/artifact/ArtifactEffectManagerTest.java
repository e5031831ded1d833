/*
 * Checks what each artifact's use and alternate keys do to the player, to nearby creatures and to
 * echo energy, starting from the 100 units a fresh claim leaves. Each test builds a client run
 * through holding, presses keys, ticks the server and then reads back velocity, effects, position,
 * energy and the message keys sent. The anchor tests show that a use only starts a channel. The
 * teleport and the energy charge both land on the twentieth tick, and a channel whose target
 * disappears ends without cost.
 */
package cn.calnelor.unknown_echoes.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.TestAnimal;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Each artifact as its keys use it: the player claims it at a record station (ArtifactManager),
 * holds the credential in the main hand and presses artifact_use or item_alternate_skill.
 */
class ArtifactEffectManagerTest {
    /**
     * Claims the artifact so its credential is in the main hand, then drains the claim's message
     * so that later messages() calls return only what the test's own presses produce. It also
     * advances one tick before any key is used.
     */
    private static ClientRun holding(String name, ArtifactType type) {
        ClientRun run = new ClientRun(name);
        ArtifactManager.claimOrReissue(run.player, type);
        run.messages();
        run.boot.tick(1);
        return run;
    }

    @Test
    void theStormCompassLiftsAndItsAlternatePushesAlongTheLook() {
        ClientRun run = holding("Storm", ArtifactType.STORM_COMPASS);
        // Setting the key down and up again before press puts two uses into one tick. Only one is
        // charged, so energy falls from 100 to 92 (8 units) rather than to 84.
        ClientGameEvents.ARTIFACT_USE.setDown(true);
        ClientGameEvents.ARTIFACT_USE.setDown(false);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertEquals(0.9D, run.player.getDeltaMovement().y, 1.0E-9D);
        assertTrue(run.player.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(92, ArtifactManager.getEnergy(run.player), "the second use in the same tick is turned away");

        // A yaw of −90 degrees points the look vector along +x, so the alternate push shows up in
        // x. A second 8-unit charge takes energy from 92 to 84.
        run.player.setYRot(-90.0F);
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        Vec3 push = run.player.getDeltaMovement();
        assertEquals(1.4D, push.x, 1.0E-6D, "facing east");
        assertEquals(0.3D, push.y, 1.0E-9D);
        assertEquals(84, ArtifactManager.getEnergy(run.player));
    }

    @Test
    void theLanternHealsTheLensMarksWhatItSeesAndTheHourglassSlowsCreatures() {
        ClientRun run = holding("Keeper", ArtifactType.TIDE_LANTERN);
        // Starting at 10 health makes the lantern's heal measurable: 10 becomes 16.
        run.player.setHealth(10.0F);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertEquals(16.0F, run.player.getHealth());
        assertTrue(run.player.hasEffect(MobEffects.WATER_BREATHING));

        // The two extra claims fill hotbar slots 1 and 2 with the lens and hourglass credentials,
        // which the test then selects in turn. Each selection gets one tick before its press.
        ArtifactManager.claimOrReissue(run.player, ArtifactType.ECHO_LENS);
        ArtifactManager.claimOrReissue(run.player, ArtifactType.TIME_HOURGLASS);
        run.messages();
        // One animal stands along the player's default facing (+z) and one behind. The lens marks
        // only the first, while the hourglass slows only the nearer one behind and leaves the
        // player alone.
        TestAnimal ahead = TestAnimal.spawn(run.level, 0.5, 64, 8.5);
        TestAnimal behind = TestAnimal.spawn(run.level, 0.5, 64, -4.5);
        run.player.getInventory().selected = 1;
        run.boot.tick(1);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertTrue(ahead.hasEffect(MobEffects.GLOWING), "the player faces south, along +z");
        assertFalse(behind.hasEffect(MobEffects.GLOWING));

        run.player.getInventory().selected = 2;
        run.boot.tick(1);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertTrue(behind.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "within the hourglass's six blocks");
        assertFalse(ahead.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(run.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(72, ArtifactManager.getEnergy(run.player), "10, 6 and 12 energy");

        // Spending 70 of the 72 units leaves 2, below the hourglass's 12, so the next press is
        // refused with the energy message.
        ArtifactManager.spendEnergy(run.player, 70);
        run.press(ClientGameEvents.ARTIFACT_USE);
        assertEquals("[message.unknown_echoes.artifact.energy]", run.messages());
    }

    @Test
    void theDimensionAnchorBindsToAnActivatedBeaconAndBringsThePlayerBackToIt() {
        ClientRun run = holding("Anchor", ArtifactType.DIMENSION_ANCHOR);
        // Placing the resonance beacon is not enough to bind. The first alternate press answers
        // no_anchor, and binding succeeds only after the player's route from the resonance beacon
        // into the Echo Realm is activated.
        BlockPos beacon = new BlockPos(0, 64, 5);
        run.level.setBlockAndUpdate(beacon, ModBlocks.RESONANCE_BEACON.get().defaultBlockState());
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        assertEquals("[message.unknown_echoes.artifact.anchor.no_anchor]", run.messages());
        EchoAbilityManager.activateBeaconRoute(run.player, EchoPermission.RESONANCE_BEACON_ID, EchoPermission.ECHO_REALM_ID);
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        assertEquals("[message.unknown_echoes.artifact.anchor.bound]", run.messages());

        // Moving the player away from the beacon makes the teleport measurable. After 19 ticks
        // neither position nor energy has changed, and the 20th tick both moves the player and
        // charges 20 units.
        run.player.setPos(10.5, 64, -10.5);
        run.press(ClientGameEvents.ARTIFACT_USE);
        run.boot.tick(19);
        assertEquals(new Vec3(10.5, 64, -10.5), run.player.position(), "still gathering");
        assertEquals(100, ArtifactManager.getEnergy(run.player));
        run.boot.tick(1);
        assertTrue(run.player.position().distanceTo(Vec3.atBottomCenterOf(beacon)) < 2.0D);
        assertEquals(80, ArtifactManager.getEnergy(run.player));
        run.messages();

        // Removing the beacon while the channel runs makes the 20th tick report interrupted
        // instead of teleporting. The 20 ticks waited regenerate one unit, so energy goes from 80
        // to 81.
        run.player.setPos(10.5, 64, -10.5);
        run.press(ClientGameEvents.ARTIFACT_USE);
        run.level.setBlockAndUpdate(beacon, Blocks.AIR.defaultBlockState());
        run.boot.tick(20);
        assertEquals("[message.unknown_echoes.artifact.anchor.channeling, message.unknown_echoes.artifact.anchor.interrupted]",
                run.messages());
        assertEquals(new Vec3(10.5, 64, -10.5), run.player.position());
        assertEquals(81, ArtifactManager.getEnergy(run.player), "nothing spent, one unit regenerated");
    }

    @Test
    void theRiftAnchorBindsOnlyWhereThePlayerCanStand() {
        ClientRun run = holding("Rift", ArtifactType.RIFT_ANCHOR);
        // At y 80 the player has nothing to stand on, so the press is refused and no binding is
        // stored.
        run.player.setPos(0.5, 80, 0.5);
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        assertEquals("[message.unknown_echoes.artifact.anchor.unsafe_position]", run.messages());
        assertNull(ArtifactManager.getData(run.player).getBinding(ArtifactType.RIFT_ANCHOR));

        // The binding is taken from the player's position at the alternate press. A use from the
        // opposite corner returns the player there after 20 ticks for 10 units, leaving 100 − 10 =
        // 90.
        run.player.setPos(-8.5, 64, -8.5);
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        run.player.setPos(8.5, 64, 8.5);
        run.press(ClientGameEvents.ARTIFACT_USE);
        run.boot.tick(20);
        assertEquals(new Vec3(-8.5, 64, -8.5), run.player.position());
        assertEquals(90, ArtifactManager.getEnergy(run.player));
    }
}
