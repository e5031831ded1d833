/*
 * Tests the World Echo boss and the ending on a booted server by using blocks as a player,
 * advancing ticks and checking chat message keys, boss health, attack mode and recorded
 * mechanisms. arena lays a stone floor in the Deep Echoes level and places the altar and table on
 * it. challenger logs a player in beside the altar with 400 health, the first few abilities and
 * both trials done. summon spends five altar uses and the ritual's ticks to bring the boss, and
 * echoes finds it near the altar. Each test boots its own server, so only the two positions are
 * shared between tests.
 */
package cn.calnelor.unknown_echoes.block;

import static cn.calnelor.unknown_echoes.RealmTestSupport.tickHealing;
import static cn.calnelor.unknown_echoes.RealmTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.block.deep.DeepRouteNodeBlock;
import cn.calnelor.unknown_echoes.block.deep.EndingRecordTableBlockEntity;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The World Echo and the ending: the World Resonance altar at the centre of a floor of Deep
 * Echoes at y 63, its boss, and the ending record table beside it. The players have passed both
 * trials; they are given 400 health and healed each tick, as potions would.
 */
class WorldEchoTest {
    /**
     * The altar sits one block above the floor at y 63, at the floor's centre; echoes searches
     * around this point.
     */
    private static final BlockPos ALTAR = new BlockPos(0, 64, 0);
    /**
     * Four blocks off the altar on both horizontal axes, well inside the floor that spans -30 to
     * 30.
     */
    private static final BlockPos TABLE = new BlockPos(4, 64, 4);

    /**
     * Starts with four abilities, so the altar refuses, then unlocks the last and counts the
     * ritual from the fifth resonance to the boss's spawn.
     */
    @Test
    void resonatingEachAbilityRunsTheRitualThatSummonsTheWorldEchoAndWithoutThemTheAltarRefuses() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel deep = arena(boot);
        ServerPlayer player = challenger(boot, deep, "Resonant", 0.5D, 4);
        Component refused = useForMessage(player, ALTAR);
        assertEquals("message.unknown_echoes.world_resonance.missing", refused.getKey());
        // Only the first four ability types are unlocked, so the refusal's first argument is a
        // component naming the void echo ability.
        assertEquals("ability.unknown_echoes.void_echo", ((Component) refused.getArgs()[0]).getKey());

        EchoAbilityManager.unlockAbility(player, EchoAbilityType.VOID_ECHO);
        for (int resonance = 1; resonance <= 5; resonance++) {
            // The reply's second argument is the resonance count, so the loop's 1 to 5 must match
            // it.
            assertEquals(resonance, useForMessage(player, ALTAR).getArgs()[1]);
            if (resonance == 1) {
                // An immediate second use after the first resonance does not advance the count; it
                // answers with the settling message instead.
                assertEquals("message.unknown_echoes.world_resonance.resonance_settling", useForMessage(player, ALTAR).getKey());
            }
            // Also runs after the fifth use, so 14 of the ritual's ticks are already spent when
            // the loop ends.
            boot.tick(14);
        }
        // 14 + 165 = 179 ticks since the fifth resonance, one short of the ritual, with the player
        // healed each tick.
        tickHealing(boot, 180 - 14 - 1, player);
        assertTrue(echoes(deep).isEmpty(), "the ritual lasts 180 ticks");
        tickHealing(boot, 1, player);
        // The 180th tick spawns the boss ten blocks past the altar's centre on z.
        assertEquals(new Vec3(0.5D, 64.0D, 10.5D), echoes(deep).getFirst().position());
    }

    /**
     * Covers a special attack landing, the health floors that only pylon activations open, and the
     * full reset once no player is near.
     */
    @Test
    void itsSpecialsHurtPlayersItsFloorsHoldUntilFivePylonActivationsAndAnEmptyArenaSendsItDormant() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel deep = arena(boot);
        ServerPlayer player = challenger(boot, deep, "Duelist", 0.5D, 5);
        WorldEcho echo = summon(boot, deep, player);
        boolean hurtBySpecial = false;
        // Stops at the first tick in which an attack mode is active and the player lost health.
        for (int tick = 0; tick < 200 && !hurtBySpecial; tick++) {
            boot.tick(1);
            hurtBySpecial = echo.getSyncedAttackMode() != WorldEcho.AttackMode.NONE && player.getHealth() < player.getMaxHealth();
            // Refilling health each tick means any loss seen was dealt within that single tick.
            player.setHealth(player.getMaxHealth());
        }
        assertTrue(hurtBySpecial);

        DamageSource hit = player.damageSources().playerAttack(player);
        // 5000 damage is far more than it takes, yet health stops at the first floor, 80% of max.
        echo.hurt(hit, 5000.0F);
        assertEquals(echo.getMaxHealth() * 0.8F, echo.getHealth(), 0.01F);
        // At the floor a further player hit is refused and the attacker is told the guard holds.
        assertFalse(echo.hurt(hit, 10.0F));
        assertEquals("message.unknown_echoes.world_echo.guard_holds", player.receivedMessages.getLast().getKey());
        for (int activation = 0; activation < 5; activation++) {
            assertNotEquals(WorldEcho.AttackMode.PHASE, echo.getSyncedAttackMode());
            use(player, ALTAR);
            // The extra use lands in the same tick as the first, so it must not count; five
            // counted uses are still needed.
            if (activation == 0) {
                use(player, ALTAR);
            }
            tickHealing(boot, 20, player);
        }
        assertEquals(WorldEcho.AttackMode.PHASE, echo.getSyncedAttackMode(), "a use within 20 ticks of the last does not count");
        // The phase-open message arrives within 30 ticks after the phase began.
        tickHealing(boot, 30, player);
        assertEquals("message.unknown_echoes.world_echo.phase_open", player.receivedMessages.getLast().getKey());
        echo.hurt(hit, 5000.0F);
        // The next floor holds at 60% of max health.
        assertEquals(echo.getMaxHealth() * 0.6F, echo.getHealth(), 0.01F);
        // Two activations toward the next floor, 20 ticks apart, made before the arena is emptied.
        use(player, ALTAR);
        tickHealing(boot, 20, player);
        use(player, ALTAR);

        // Sixty blocks out on z, far beyond the floor's edge at 30, so nobody is left in the
        // arena.
        player.teleportTo(deep, 0.5D, 64.0D, 60.5D, 0.0F, 0.0F);
        boot.tick(100);
        assertEquals(echo.getMaxHealth(), echo.getHealth(), "reset in full");
        // While dormant it refuses hits with a dormant guard message.
        assertFalse(echo.hurt(hit, 10.0F));
        assertEquals("message.unknown_echoes.world_echo.dormant_guard", player.receivedMessages.getLast().getKey());

        player.teleportTo(deep, 0.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        tickHealing(boot, 60, player);
        echo.hurt(hit, 5000.0F);
        assertEquals(echo.getMaxHealth() * 0.8F, echo.getHealth(), 0.01F);
        for (int activation = 0; activation < 5; activation++) {
            // The two activations made before the reset are gone, so all five must be made again.
            assertNotEquals(WorldEcho.AttackMode.PHASE, echo.getSyncedAttackMode(), "pylons charged before the reset do not count");
            tickHealing(boot, 20, player);
            use(player, ALTAR);
        }
        assertEquals(WorldEcho.AttackMode.PHASE, echo.getSyncedAttackMode());
    }

    /**
     * Kills the boss and follows the reward, the altar's states and the table's recording.
     */
    @Test
    void itsDefeatReadiesTheRewardTheAltarSettlesIntoItsCooldownAndTheTableRecordsTheEnding() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel deep = arena(boot);
        ServerPlayer player = challenger(boot, deep, "Victor", 0.5D, 5);
        WorldEcho echo = summon(boot, deep, player);
        // Before any defeat the table answers that it is not ready.
        assertEquals("message.unknown_echoes.ending_record_table.not_ready", useForMessage(player, TABLE).getKey());
        // Unlike the player attacks in the other tests, this generic-kill source kills it in one
        // hit.
        echo.hurt(new DamageSource(DamageTypes.GENERIC_KILL, player), 5000.0F);
        assertFalse(echo.isAlive());
        assertTrue(EchoAbilityManager.hasDefeatedBoss(player, EchoPermission.WORLD_ECHO_ID));
        assertTrue(EchoAbilityManager.hasActivatedMechanism(player, "ending:world_echo_reward_ready"));
        assertEquals(1, deep.getEntitiesOfClass(ItemEntity.class, new AABB(ALTAR).inflate(20),
                drop -> drop.getItem().is(ModItems.WORLD_ECHO_RESIDUE.get()) && drop.getItem().getCount() == 4).size(), "the first-kill residue");
        // After the kill and before the record is written, the altar asks the player to record the
        // ending.
        assertEquals("message.unknown_echoes.world_resonance.await_record", useForMessage(player, ALTAR).getKey());

        boot.tick(79);
        // 79 ticks after death the wither death sound has played, but the body is still present.
        assertTrue(deep.playedSounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.WITHER_DEATH), "the death cinematic's end");
        assertFalse(echo.isRemoved(), "the body stays through its cinematic");
        boot.tick(1);
        // The 80th tick removes the body.
        assertTrue(echo.isRemoved());
        use(player, TABLE);
        assertTrue(EchoAbilityManager.hasActivatedMechanism(player, "ending:world_echo_complete"));
        EndingRecordTableBlockEntity table = (EndingRecordTableBlockEntity) deep.getBlockEntity(TABLE);
        // Using the table starts the record in its writing stage.
        assertEquals(EndingRecordTableBlockEntity.PerformanceStage.WRITING, table.getStage(0.0F));
        assertEquals("message.unknown_echoes.world_resonance.recovering", useForMessage(player, ALTAR).getKey(), "the altar cools down");
        // A full recording's length of ticks ends it.
        boot.tick(EndingRecordTableBlockEntity.TOTAL_TICKS);
        assertFalse(table.isRecording());
    }

    /**
     * Checks that a hit landing while the boss moves between stages does not let the pylons open a
     * floor it has not yet reached.
     */
    @Test
    void aHitDuringThePhaseTransitionArmsNoLockForItsNextStage() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel deep = arena(boot);
        ServerPlayer player = challenger(boot, deep, "Striker", 0.5D, 5);
        WorldEcho echo = summon(boot, deep, player);
        DamageSource hit = player.damageSources().playerAttack(player);
        echo.hurt(hit, 5000.0F);
        for (int activation = 0; activation < 5; activation++) {
            use(player, ALTAR);
            tickHealing(boot, 20, player);
        }
        ServerPlayer latecomer = challenger(boot, deep, "Latecomer", -3.5D, 5);
        // 20 + 6 = 26 ticks after the fifth use, earlier than the 50 by which the duel test had
        // seen the phase open.
        tickHealing(boot, 6, player, latecomer);
        // A second player joining raises its health above the 80% floor.
        assertTrue(echo.getHealth() > echo.getMaxHealth() * 0.8F, "a second player heals it above its floor");
        // The hit is accepted, but it only brings health down to the floor.
        assertTrue(echo.hurt(hit, 300.0F), "a hit during the transition stops at the floor");

        tickHealing(boot, 30, player, latecomer);
        for (int activation = 0; activation < 5; activation++) {
            use(player, ALTAR);
            tickHealing(boot, 20, player, latecomer);
        }
        // Five fresh activations still do not start a phase.
        assertNotEquals(WorldEcho.AttackMode.PHASE, echo.getSyncedAttackMode(), "the pylons cannot open a floor not yet reached");
    }

    /**
     * A logged-in player without the abilities or trials is turned away by the arena.
     */
    @Test
    void aPlayerWhoMayNotSummonItIsPushedOutOfTheArenaAndCannotHurtIt() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel deep = arena(boot);
        ServerPlayer player = challenger(boot, deep, "Summoner", 0.5D, 5);
        WorldEcho echo = summon(boot, deep, player);
        ServerPlayer stranger = boot.login("Stranger");
        stranger.teleportTo(deep, -3.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        // Its hit is refused and answered with an arena rejection.
        assertFalse(echo.hurt(stranger.damageSources().playerAttack(stranger), 10.0F));
        assertEquals("message.unknown_echoes.world_echo.arena_reject", stranger.receivedMessages.getLast().getKey());
        boot.tick(5);
        // Within five ticks it is more than 19 blocks from the altar's column; 19 × 19 = 361 is
        // compared against the squared horizontal distance.
        assertTrue(stranger.position().horizontalDistanceSqr() > 19.0D * 19.0D, "out past the arena's edge");
        assertEquals("message.unknown_echoes.world_resonance.boundary_reject", stranger.receivedMessages.getLast().getKey());
    }

    /** Summons the World Echo for the player and runs its ritual and its entrance. */
    private static WorldEcho summon(ExampleBoot boot, ServerLevel deep, ServerPlayer player) {
        // Five uses, 14 ticks apart, each adding a resonance as in the first test.
        for (int resonance = 0; resonance < 5; resonance++) {
            use(player, ALTAR);
            boot.tick(14);
        }
        // 14 + 232 = 246 ticks after the fifth use, which is 66 past the 180 at which the first
        // test saw the boss spawn.
        tickHealing(boot, 180 + 52, player);
        return echoes(deep).getFirst();
    }

    /** A floor of Deep Echoes at y 63 with the altar at its centre and the table beside it. */
    private static ServerLevel arena(ExampleBoot boot) {
        ServerLevel deep = boot.server.getLevel(DeepEchoTeleporter.DEEP_ECHOES);
        // A 61 × 61 floor at y 63, so players placed at y 64 stand on it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-30, 63, -30), new BlockPos(30, 63, 30))) {
            deep.setBlock(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        deep.setBlock(ALTAR, ModBlocks.WORLD_RESONANCE_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        deep.setBlock(TABLE, ModBlocks.ENDING_RECORD_TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        return deep;
    }

    /** A player beside the altar with the first abilities (all five make a challenger), who has passed both trials. */
    private static ServerPlayer challenger(ExampleBoot boot, ServerLevel deep, String name, double x, int abilities) {
        ServerPlayer player = boot.login(name);
        player.teleportTo(deep, x, 64.0D, 3.5D, 0.0F, 0.0F);
        // Raising base max health does not fill current health, so the next line fills it.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400.0D);
        player.setHealth(player.getMaxHealth());
        DeepRouteNodeBlock.prepareVoidProphetForTesting(player);
        // Abilities unlock in the declaration order of EchoAbilityType, taking the first abilities
        // count of them.
        for (int ability = 0; ability < abilities; ability++) {
            EchoAbilityManager.unlockAbility(player, EchoAbilityType.values()[ability]);
        }
        // Both deep trials are marked done; the altar's ritual is run only by players set up this
        // way.
        EchoAbilityManager.activateMechanisms(player, "deep:gravity_trial", "deep:void_trial");
        return player;
    }

    private static List<WorldEcho> echoes(ServerLevel deep) {
        // A 48-block box around the altar takes in the spawn point ten blocks away and a boss that
        // has since moved; every WorldEcho in it counts.
        return deep.getEntitiesOfClass(WorldEcho.class, new AABB(ALTAR).inflate(48), echo -> true);
    }



    private static Component useForMessage(ServerPlayer player, BlockPos pos) {
        int shown = player.receivedMessages.size();
        use(player, pos);
        // Exactly one new message must arrive, so the one returned is the reply to this use and
        // not an earlier message.
        assertEquals(shown + 1, player.receivedMessages.size());
        return player.receivedMessages.getLast();
    }
}
