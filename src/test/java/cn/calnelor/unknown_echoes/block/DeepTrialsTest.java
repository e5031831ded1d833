/*
 * Plays the two Deep Echoes boss trials end to end on a freshly booted server. Each test lays a
 * brick floor with deepFloor, then gravityArena or voidArena places the altar with its calibration
 * nodes or stabilizers. Players act through RealmTestSupport.use and boot.tick; useForMessage and
 * only turn each step into a checked message key or a single boss. The constant positions are the
 * only state the tests share. The order inside each test matters, because the altars read the
 * nodes, stabilizers and abilities that earlier steps set on the players.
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
import cn.calnelor.unknown_echoes.ability.ResonanceTokenManager;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.block.deep.BossRechallengeAltarBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.DeepCalibrationNodeBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepRouteNodeBlock;
import cn.calnelor.unknown_echoes.entity.boss.AshScribe;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The two Deep Echoes trials, the gravity core's Void Prophet and the void core's Rift Warden, and
 * their altars' rechallenge record, played on a floor of Deep Echoes at y 63 with the altar at its
 * centre. The bosses hit hard: the players are given 200 health and healed each tick, as potions
 * would.
 */
class DeepTrialsTest {
    /**
     * The floor laid by deepFloor is at y 63, so every position here stands one block above it,
     * where a player can use it.
     */
    private static final BlockPos ALTAR = new BlockPos(0, 64, 0);
    /**
     * Each node is 15 blocks from the altar, to the north, east and south; gravityArena puts the
     * calibration with ordinal i on NODES.get(i), so Calibration may have at most three constants.
     */
    private static final List<BlockPos> NODES = List.of(ALTAR.relative(Direction.NORTH, 15),
            ALTAR.relative(Direction.EAST, 15), ALTAR.relative(Direction.SOUTH, 15));
    /**
     * The stabilizers sit 13 blocks north, and 11 blocks west and east at 7 south, all inside the
     * 25-block half-width of the floor.
     */
    private static final List<BlockPos> STABILIZERS = List.of(new BlockPos(0, 64, -13), new BlockPos(-11, 64, 7), new BlockPos(11, 64, 7));
    /** The Rift Warden's transition attack of its second stage. */
    private static final int RIFT_STORM = 6;

    /**
     * Runs the whole gravity trial: calibration, summon, the one-boss rule, the 45% lock and its
     * break, the defeat and the later absorb.
     */
    @Test
    void theGravityTrialSummonsTheProphetWhoseLockBreaksOnRecalibrationAndItsDefeatUnlocksGravity() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Seeker");
        ServerLevel deep = gravityArena(boot, player);
        // The altar refuses before any node is used; that use summons nothing, or only() below
        // would find more than one prophet.
        assertEquals("message.unknown_echoes.gravity_core.need_calibration", useForMessage(player, ALTAR));
        // Uses all three calibration nodes; the altar use after the ten ticks hands out the token
        // and summons the prophet.
        NODES.forEach(node -> use(player, node));
        boot.tick(10);
        use(player, ALTAR);
        assertTrue(ResonanceTokenManager.hasValidToken(player, EchoAbilityType.GRAVITY_ECHO), "the ritual hands out the token");
        VoidProphet prophet = only(deep, VoidProphet.class);
        // The prophet stands six blocks south of the altar block's centre.
        assertEquals(new Vec3(0.5D, 64.0D, 6.5D), prophet.position());

        // A second calibrated player at the same altar gets boss_active, and the count just after
        // shows no second prophet was summoned.
        ServerPlayer second = boot.login("Companion");
        second.teleportTo(deep, 3.5D, 64.0D, 2.5D, 0.0F, 0.0F);
        prepare(second);
        NODES.forEach(node -> use(second, node));
        assertEquals("message.unknown_echoes.gravity_core.boss_active", useForMessage(second, ALTAR));
        assertEquals(1, deep.getEntitiesOfClass(VoidProphet.class, new AABB(ALTAR).inflate(40), boss -> true).size());

        DamageSource hit = player.damageSources().playerAttack(player);
        // 2000 damage is far above its health, yet the hit stops at 45% of max health.
        prophet.hurt(hit, 2000.0F);
        assertEquals(prophet.getMaxHealth() * 0.45F, prophet.getHealth(), 0.01F, "the lock holds at 45%");
        // The phase_locked message only arrives after ticks, so two healing ticks run first.
        tickHealing(boot, 2, player, second);
        assertEquals("message.unknown_echoes.void_prophet.phase_locked", player.receivedMessages.getLast().getKey());
        // Using the nodes again breaks the lock; while the core is broken a hit returns false and
        // deals nothing.
        NODES.forEach(node -> use(player, node));
        assertFalse(prophet.hurt(hit, 10.0F), "the core breaks, untouchable");
        // After 50 ticks the phase reopens and the next 2000 hit kills.
        tickHealing(boot, 50, player, second);
        assertEquals("message.unknown_echoes.void_prophet.phase_open", player.receivedMessages.getLast().getKey());
        prophet.hurt(hit, 2000.0F);
        assertFalse(prophet.isAlive());
        // The defeat is credited to the second player too, although only the first player's source
        // dealt damage.
        assertTrue(EchoAbilityManager.hasDefeatedBoss(second, EchoPermission.VOID_PROPHET_ID));
        // Exactly one dropped stack of two gravity fragments lies within 20 blocks of the altar.
        assertTrue(deep.getEntitiesOfClass(ItemEntity.class, new AABB(ALTAR).inflate(20),
                drop -> drop.getItem().is(ModItems.GRAVITY_CORE_FRAGMENT.get()) && drop.getItem().getCount() == 2).size() == 1);

        // 24,000 ticks is the rechallenge cooldown asserted in the third test, so the altar is
        // past it when the player absorbs the core here.
        boot.tick(24_000);
        use(player, ALTAR);
        assertTrue(EchoAbilityManager.hasAbility(player, EchoAbilityType.GRAVITY_ECHO));
        assertFalse(ResonanceTokenManager.hasValidToken(player, EchoAbilityType.GRAVITY_ECHO), "the token is spent");
        assertTrue(EchoPermission.canUseGravityMechanism(player));
        assertEquals(SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, deep.playedSounds.getLast().sound(), "the absorb ceremony");
    }

    /**
     * Runs the void trial: two health floors, each opened by the three stabilizers, then the kill
     * and the absorb.
     */
    @Test
    void theVoidTrialSummonsTheWardenWhoseFloorsOpenOnStabilizersAndItsDefeatUnlocksVoid() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Anchor");
        ServerLevel deep = voidArena(boot, player);
        // The altar refuses until all three stabilizers are used, and the third use reports
        // completion.
        assertEquals("message.unknown_echoes.void_core.need_stabilizers", useForMessage(player, ALTAR));
        use(player, STABILIZERS.get(0));
        use(player, STABILIZERS.get(1));
        assertEquals("message.unknown_echoes.void_stabilizer.completed", useForMessage(player, STABILIZERS.get(2)));
        boot.tick(10);
        use(player, ALTAR);
        RiftWarden warden = only(deep, RiftWarden.class);

        DamageSource hit = player.damageSources().playerAttack(player);
        // Each loop deals 300: health stops at the floor (528, then 264), further hits are refused
        // with guard_holds, and the stabilizers plus 61 ticks open the next phase.
        for (float floor : new float[]{528.0F, 264.0F}) {
            warden.hurt(hit, 300.0F);
            assertEquals(floor, warden.getHealth(), 0.01F);
            assertFalse(warden.hurt(hit, 10.0F));
            assertEquals("message.unknown_echoes.rift_warden.guard_holds", player.receivedMessages.getLast().getKey());
            STABILIZERS.forEach(stabilizer -> use(player, stabilizer));
            tickHealing(boot, 61, player);
            assertEquals("message.unknown_echoes.rift_warden.phase_open", player.receivedMessages.getLast().getKey());
        }
        // At 264 health a 300 hit leaves nothing, and no third floor stops it.
        warden.hurt(hit, 300.0F);
        assertFalse(warden.isAlive(), "past the second floor nothing holds");
        assertTrue(EchoAbilityManager.hasDefeatedBoss(player, EchoPermission.RIFT_WARDEN_ID));

        boot.tick(24_000);
        use(player, ALTAR);
        assertTrue(EchoAbilityManager.hasAbility(player, EchoAbilityType.VOID_ECHO));
        // voidArena had already unlocked gravity, so with void now unlocked both trials count as
        // passed.
        assertTrue(EchoPermission.canSummonWorldEcho(player), "both trials are passed");
    }

    /**
     * A defeat while the altar's chunk is unloaded must reach the altar when its saved data loads
     * again.
     */
    @Test
    void aDefeatRestsTheAltarUntilItsCooldownEndsAndOneQueuedWhileItWasUnloadedAppliesWhenItLoads() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Returner");
        ServerLevel deep = gravityArena(boot, player);
        // Gravity is already unlocked, yet only() below still finds exactly one summoned prophet.
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        NODES.forEach(node -> use(player, node));
        use(player, ALTAR);
        VoidProphet prophet = only(deep, VoidProphet.class);
        // The prophet stays inside only()'s 40-block box, while the player moves 180 blocks away
        // so the altar chunk unloads, as the next assertion checks.
        prophet.teleportTo(0.5D, 64.0D, 20.5D);
        player.teleportTo(deep, 0.5D, 64.0D, 180.5D, 0.0F, 0.0F);
        assertFalse(deep.hasChunkAt(ALTAR));
        prophet.hurt(new DamageSource(DamageTypes.GENERIC_KILL), 5000.0F);
        BossRechallengeAltarBlockEntity altar = (BossRechallengeAltarBlockEntity) deep.getBlockEntity(ALTAR);
        // The stale block entity still believes its boss is alive.
        assertTrue(altar.hasActiveBoss(), "the unloaded altar has not heard of the defeat");

        // Saves that stale altar, brings the player back and installs a fresh block entity loaded
        // from the tag; loading applies the queued defeat, clears the boss and starts a
        // 24,000-tick cooldown.
        CompoundTag saved = altar.saveWithoutMetadata(HolderLookup.Provider.builtIn());
        player.teleportTo(deep, 0.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        BossRechallengeAltarBlockEntity reloaded = new BossRechallengeAltarBlockEntity(ALTAR, deep.getBlockState(ALTAR));
        reloaded.loadWithComponents(saved, HolderLookup.Provider.builtIn());
        deep.setBlockEntity(reloaded);
        assertFalse(reloaded.hasActiveBoss());
        assertEquals(24_000L, reloaded.remainingCooldownTicks(deep));
        boot.tick(10);
        assertEquals("message.unknown_echoes.gravity_core.rechallenge_cooldown", useForMessage(player, ALTAR));
        // After ten more ticks 23,990 ticks remain; 23,990 / 20 = 1199.5, shown as 1200 seconds.
        assertEquals(1200L, player.receivedMessages.getLast().getArgs()[0], "seconds left, rounded up");
        assertTrue(deep.getEntitiesOfClass(VoidProphet.class, new AABB(ALTAR).inflate(40), boss -> true).isEmpty());

        // Once the full cooldown has run, the altar summons a different prophet.
        boot.tick(24_000);
        use(player, ALTAR);
        assertNotEquals(prophet, only(deep, VoidProphet.class), "a new prophet once the cooldown is over");
    }

    /**
     * A boss discarded without dying must leave the altar free, with no cooldown.
     */
    @Test
    void aBoundProphetRemovedWithoutDyingFreesItsAltarForTheNextSummon() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Dismisser");
        ServerLevel deep = gravityArena(boot, player);
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        NODES.forEach(node -> use(player, node));
        use(player, ALTAR);
        VoidProphet first = only(deep, VoidProphet.class);
        first.discard();
        boot.tick(10);
        use(player, ALTAR);
        assertNotEquals(first, only(deep, VoidProphet.class));
        assertEquals(0L, ((BossRechallengeAltarBlockEntity) deep.getBlockEntity(ALTAR)).remainingCooldownTicks(deep), "no defeat, no cooldown");
    }

    /**
     * A second player arriving during the warden's transition heals it above its first floor; a
     * hit then is stopped at that floor but arms no lock.
     */
    @Test
    void aHitDuringTheWardensTransitionArmsNoLockForItsNextStage() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Striker");
        ServerLevel deep = voidArena(boot, player);
        STABILIZERS.forEach(stabilizer -> use(player, stabilizer));
        use(player, ALTAR);
        RiftWarden warden = only(deep, RiftWarden.class);
        DamageSource hit = player.damageSources().playerAttack(player);
        warden.hurt(hit, 300.0F);
        STABILIZERS.forEach(stabilizer -> use(player, stabilizer));
        ServerPlayer latecomer = boot.login("Latecomer");
        latecomer.teleportTo(deep, -3.5D, 64.0D, 2.5D, 0.0F, 0.0F);
        prepare(latecomer);
        tickHealing(boot, 20, player, latecomer);
        assertTrue(warden.getHealth() > warden.getMaxHealth() * 0.66F, "a second player heals it above its floor");
        // The hit is accepted (true), yet health only drops to the floor.
        assertTrue(warden.hurt(hit, 400.0F), "a hit during the transition stops at the floor");

        // 20 + 41 makes the same 61 ticks the void test waits for a phase to open.
        tickHealing(boot, 41, player, latecomer);
        STABILIZERS.forEach(stabilizer -> use(player, stabilizer));
        // RIFT_STORM is the second stage's attack; the stabilizers must not start it before the
        // second floor is reached.
        assertNotEquals(RIFT_STORM, warden.visualAttackMode(), "the stabilizers cannot open a floor not yet reached");
    }

    @Test
    void aWaitingAshScribeTakesTheStabilizersBeforeTheVoidPuzzleAndBurns() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Extinguisher");
        ServerLevel deep = deepFloor(boot, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASH_SCRIBE_SPAWN_EGG.get()));
        // The egg is used on the floor block under the altar's place; deepFloor puts no altar
        // there.
        use(player, ALTAR.below());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // These stabilizers are two blocks below the altar height, in the layer under the bricks.
        List<BlockPos> stabilizers = List.of(ALTAR.offset(0, -2, -7), ALTAR.offset(6, -2, 4), ALTAR.offset(-6, -2, 4));
        stabilizers.forEach(pos -> deep.setBlock(pos, ModBlocks.VOID_STABILIZER.get().defaultBlockState(), Block.UPDATE_ALL));
        tickHealing(boot, 1, player);
        AshScribe scribe = only(deep, AshScribe.class);
        DamageSource hit = player.damageSources().playerAttack(player);
        // A 300 hit followed by a tick sets the scribe waiting for its mechanism.
        scribe.hurt(hit, 300.0F);
        tickHealing(boot, 1, player);
        assertTrue(scribe.isAwaitingExtinguishingMechanism());
        // Without the void ability the stabilizer refuses; once it is unlocked, the same
        // stabilizer answers for the scribe.
        assertEquals("message.unknown_echoes.void_stabilizer.need_void", useForMessage(player, stabilizers.get(0)));

        EchoAbilityManager.unlockAbility(player, EchoAbilityType.VOID_ECHO);
        assertEquals("message.unknown_echoes.ash_scribe.mechanism", useForMessage(player, stabilizers.get(0)));
        use(player, stabilizers.get(1));
        assertTrue(scribe.isAwaitingExtinguishingMechanism(), "it waits for all three");
        use(player, stabilizers.get(2));
        assertFalse(scribe.isAwaitingExtinguishingMechanism());
        // While burning the scribe refuses hits; after 45 ticks a 300 hit kills it.
        assertFalse(scribe.hurt(hit, 10.0F), "burning, it is guarded");
        tickHealing(boot, 45, player);
        scribe.hurt(hit, 300.0F);
        assertFalse(scribe.isAlive());
    }

    /** The floor with the gravity core altar and its wind, tide and true-sight nodes; the player has the three abilities. */
    private static ServerLevel gravityArena(ExampleBoot boot, ServerPlayer player) {
        // Adds the gravity altar and the three calibration nodes to the prepared floor.
        ServerLevel deep = deepFloor(boot, player);
        deep.setBlock(ALTAR, ModBlocks.GRAVITY_CORE_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        for (DeepCalibrationNodeBlock.Calibration calibration : DeepCalibrationNodeBlock.Calibration.values()) {
            deep.setBlock(NODES.get(calibration.ordinal()), ModBlocks.DEEP_CALIBRATION_NODE.get().defaultBlockState()
                    .setValue(DeepCalibrationNodeBlock.CALIBRATION, calibration), Block.UPDATE_ALL);
        }
        return deep;
    }

    /** The floor with the void core altar and its three stabilizers; the player has passed the gravity trial and the anchor array. */
    private static ServerLevel voidArena(ExampleBoot boot, ServerPlayer player) {
        ServerLevel deep = deepFloor(boot, player);
        // Adds the void altar and stabilizers, then gives the player gravity and the two deep
        // mechanisms so that the void altar is reachable.
        deep.setBlock(ALTAR, ModBlocks.VOID_CORE_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        STABILIZERS.forEach(pos -> deep.setBlock(pos, ModBlocks.VOID_STABILIZER.get().defaultBlockState(), Block.UPDATE_ALL));
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        EchoAbilityManager.activateMechanisms(player, "deep:gravity_trial", "deep:void_route_ready");
        return deep;
    }

    /** A floor of Deep Echoes at y 63, the player on it beside the altar's place, through the fracture hall. */
    private static ServerLevel deepFloor(ExampleBoot boot, ServerPlayer player) {
        // Lays a 51 by 51 square of bricks at y 63, from -25 to 25, and stands the player three
        // blocks south of the altar.
        ServerLevel deep = boot.server.getLevel(DeepEchoTeleporter.DEEP_ECHOES);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-25, 63, -25), new BlockPos(25, 63, 25))) {
            deep.setBlock(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        player.teleportTo(deep, 0.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        prepare(player);
        return deep;
    }

    /**
     * Sets only the base max health to 200, then calls prepareVoidProphetForTesting and unlocks
     * wind, tide and true sight.
     */
    private static void prepare(ServerPlayer player) {
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0D);
        DeepRouteNodeBlock.prepareVoidProphetForTesting(player);
        for (EchoAbilityType ability : List.of(EchoAbilityType.WIND_ECHO, EchoAbilityType.TIDE_ECHO, EchoAbilityType.TRUE_SIGHT_ECHO)) {
            EchoAbilityManager.unlockAbility(player, ability);
        }
    }

    /**
     * Searches 40 blocks around the altar in every direction and fails unless exactly one entity
     * of the type is found.
     */
    private static <T extends Entity> T only(ServerLevel level, Class<T> type) {
        List<T> found = level.getEntitiesOfClass(type, new AABB(ALTAR).inflate(40), entity -> true);
        assertEquals(1, found.size());
        return found.getFirst();
    }



    /**
     * Fails unless the use adds exactly one message, and returns that message's key.
     */
    private static String useForMessage(ServerPlayer player, BlockPos pos) {
        int shown = player.receivedMessages.size();
        use(player, pos);
        assertEquals(shown + 1, player.receivedMessages.size());
        return player.receivedMessages.getLast().getKey();
    }
}
