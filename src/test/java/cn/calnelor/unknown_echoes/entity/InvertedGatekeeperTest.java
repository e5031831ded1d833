/*
 * Runs the Inverted Gatekeeper's fight in a small brick arena that has a gravity field core six
 * blocks east of the boss. The player is in creative so the boss leaves them alone while they hit
 * it. The first test goes through the whole fight: damage held at half health, inversion, the
 * guard kept up while the core runs, exposure when the core is switched off, then death, drops and
 * removal. The other tests cover placing a core from its item, the core's timed end, kill damage
 * that ignores the floor, and the boss's pulse hitting a survival player. arena and useCore are
 * the shared setup and action.
 */
package cn.calnelor.unknown_echoes.entity;

import static cn.calnelor.unknown_echoes.RealmTestSupport.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.block.deep.GravityFieldCoreBlock;
import cn.calnelor.unknown_echoes.entity.boss.InvertedGatekeeper;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The Inverted Gatekeeper's fight, with a creative player (whom it leaves alone) hitting it and
 * using its gravity core, on a floor at y 63.
 */
class InvertedGatekeeperTest {
    /**
     * Six blocks east of the gatekeeper's spawn at x 0.5, on the same z line and at floor level.
     */
    private static final BlockPos CORE = new BlockPos(6, 64, -5);

    /**
     * Lays bricks at y 63 over x -12..12 and z -16..8, then puts the core and the boss in place.
     * The ten ticks let the boss run before the test starts; after them the test expects the
     * player on the boss bar.
     */
    private static InvertedGatekeeper arena(ExampleBoot boot, ServerPlayer player) {
        ServerLevel level = boot.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-12, 63, -16), new BlockPos(12, 63, 8))) {
            level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }
        level.setBlockAndUpdate(CORE, ModBlocks.GRAVITY_FIELD_CORE.get().defaultBlockState());
        player.setGameMode(GameType.CREATIVE);
        InvertedGatekeeper gatekeeper = ModEntities.INVERTED_GATEKEEPER.get().create(level);
        gatekeeper.setPos(0.5, 64, -5.5);
        level.addFreshEntity(gatekeeper);
        boot.tick(10);
        return gatekeeper;
    }

    /**
     * Right-clicks the top face of the core with an empty hand, the same way a player would use
     * the block.
     */
    private static void useCore(ServerPlayer player) {
        player.gameMode.useItemOn(player, player.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(CORE), Direction.UP, CORE, false));
    }

    @Test
    void holdsAtHalfInvertsGuardedUntilItsCoreGoesOffThenFallsAndDropsItsRewards() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Challenger");
        InvertedGatekeeper gatekeeper = arena(boot, player);
        assertTrue(gatekeeper.getBossEvent().getPlayers().contains(player));
        DamageSource hit = player.damageSources().playerAttack(player);

        // 250 damage would go past half health, so it is cut off at 190. The call still returns
        // true because damage was taken.
        assertTrue(gatekeeper.hurt(hit, 250.0F));
        assertEquals(190.0F, gatekeeper.getHealth(), "a hit across the floor stops at half health");
        // At the floor the next hit returns false and does nothing.
        assertFalse(gatekeeper.hurt(hit, 50.0F));
        // Two ticks let the boss react to reaching half: it loses gravity and announces the
        // inversion.
        boot.tick(2);
        assertTrue(gatekeeper.isNoGravity());
        assertEquals("message.unknown_echoes.inverted_gatekeeper.inverted", player.receivedMessages.getLast().getKey());
        // While inverted, player hits are refused with the guarded message.
        assertFalse(gatekeeper.hurt(hit, 50.0F));
        assertEquals("message.unknown_echoes.inverted_gatekeeper.guarded", player.receivedMessages.getLast().getKey());

        useCore(player);
        assertTrue(boot.overworld().getBlockState(CORE).getValue(GravityFieldCoreBlock.ACTIVE));
        boot.tick(20);
        // Twenty ticks after the core is switched on it is still running, and the guard holds.
        assertFalse(gatekeeper.hurt(hit, 50.0F), "a running core keeps the guard up");
        // A second use switches the core off, which exposes the boss. After that a 100 hit lands
        // in full, taking 190 to 90.
        useCore(player);
        assertFalse(boot.overworld().getBlockState(CORE).getValue(GravityFieldCoreBlock.ACTIVE));
        assertEquals("message.unknown_echoes.inverted_gatekeeper.exposed", player.receivedMessages.getLast().getKey());
        assertTrue(gatekeeper.hurt(hit, 100.0F));
        assertEquals(90.0F, gatekeeper.getHealth());

        // 100 against the remaining 90 kills the boss. The defeat is recorded for the player, the
        // boss bar empties, and two limbs drop on a first kill.
        gatekeeper.hurt(hit, 100.0F);
        assertFalse(gatekeeper.isAlive());
        assertTrue(EchoAbilityManager.hasDefeatedBoss(player, InvertedGatekeeper.MINIBOSS_ID));
        // The box around the core, widened by 20 blocks, covers the whole arena and so catches
        // every drop.
        List<ItemEntity> drops = boot.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(CORE).inflate(20), drop -> true);
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(ModItems.INVERTED_BOW_LIMB.get()) && drop.getItem().getCount() == 2),
                "a first kill drops two limbs");
        assertTrue(gatekeeper.getBossEvent().getPlayers().isEmpty());
        // The dead body stays for its death ticks and is gone after 20 more ticks.
        assertFalse(gatekeeper.isRemoved(), "the body lies through its death ticks");
        boot.tick(20);
        assertTrue(gatekeeper.isRemoved());
    }

    @Test
    void aCorePlacedFromItsItemStartsItsFieldOnFirstUse() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Builder");
        // The core item needs a block to click. Clicking the top of these bricks places the core
        // at CORE, switched off.
        boot.overworld().setBlockAndUpdate(CORE.below(), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        click(player, CORE.below(), new ItemStack(ModItems.GRAVITY_FIELD_CORE.get()));
        assertFalse(boot.overworld().getBlockState(CORE).getValue(GravityFieldCoreBlock.ACTIVE));
        useCore(player);
        assertTrue(boot.overworld().getBlockState(CORE).getValue(GravityFieldCoreBlock.ACTIVE));
    }

    @Test
    void theCoresOwnEndExposesItAndKillDamagePassesTheFloor() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Watcher");
        InvertedGatekeeper gatekeeper = arena(boot, player);
        // 300 damage brings the boss straight to the half-health floor. Two ticks later it is
        // inverted, and the core is started.
        gatekeeper.hurt(player.damageSources().playerAttack(player), 300.0F);
        boot.tick(2);
        useCore(player);
        // 241 ticks are one more than the field's 240-tick run, so the core has stopped on its own
        // and the boss has its gravity back.
        boot.tick(241);
        assertFalse(gatekeeper.isNoGravity(), "the field's 240-tick run ended and exposed it");

        // A second arena in the same level gives a fresh boss at full health. Generic kill damage
        // bypasses invulnerability, so 1000 of it kills the boss outright.
        InvertedGatekeeper fresh = arena(boot, player);
        fresh.hurt(new DamageSource(DamageTypes.GENERIC_KILL), 1000.0F);
        assertFalse(fresh.isAlive(), "damage that bypasses invulnerability is not held at the floor");
    }

    @Test
    void itsPulseFromTheOrbitReachesAPlayerOnTheFloor() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Grounded");
        InvertedGatekeeper gatekeeper = arena(boot, player);
        // The player is brought to the floor and switched to survival two blocks east of the
        // inverted boss, so the boss's attacks now reach them.
        gatekeeper.hurt(player.damageSources().playerAttack(player), 300.0F);
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(2.5, 64, -5.5);
        List<Float> hits = new ArrayList<>();
        // Each tick any lost health is recorded and then restored. Every entry is therefore the
        // damage taken in one tick, and a 9.9 entry is the pulse.
        for (int tick = 0; tick < 400; tick++) {
            boot.tick(1);
            if (player.getHealth() < player.getMaxHealth()) {
                hits.add(player.getMaxHealth() - player.getHealth());
                player.setHealth(player.getMaxHealth());
            }
        }
        assertTrue(gatekeeper.isNoGravity());
        assertTrue(hits.stream().anyMatch(hit -> Math.abs(hit - 9.9F) < 0.01F), "the pulse (9.9) lands among the hits " + hits);
    }
}
