/*
 * Drives gravity attunement and void step through DeepEchoAbilityHandler.handle and reads the
 * outcome from the last failure reason, the player's energy, the last cooldown payload sent and
 * the player's persistent data. Each test boots its own server and builds a stone floor from x -3
 * to 3 and z -3 to 14, so the player has 14 blocks of floor ahead to the south. The failures
 * checked here (locked, cooldown, blocked) leave energy where it was, while each success takes a
 * fixed cost from the starting 100.
 */
package cn.calnelor.unknown_echoes.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestAnimal;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.network.AbilityCooldownSyncPayload;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Gravity attunement and void step, as the ability key's payload runs them
 * (DeepEchoAbilityHandler.handle), on a stone floor at y 63 with the player at 0.5, 64, 0.5 facing
 * south (+z).
 */
class DeepEchoAbilityHandlerTest {
    /**
     * The action byte the handler reads: 0 runs gravity attunement, 1 runs void step.
     */
    private static final byte GRAVITY = 0;
    private static final byte VOID_STEP = 1;

    private static ServerLevel floor(ExampleBoot boot) {
        ServerLevel level = boot.overworld();
        // The floor reaches farther along +z than anywhere else, because void step moves the
        // player south and needs floor to land on.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 63, -3), new BlockPos(3, 63, 14))) {
            level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }
        return level;
    }

    @Test
    void gravityIsLockedThenSlowsAndPressesNearbyMobsAndGoesOnCooldown() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = floor(boot);
        ServerPlayer player = boot.login("Gravity");
        // This animal floats two blocks above floor height with gravity off, so any drop in its y
        // comes from the ability's press and not from falling. The far one, 20 blocks east, should
        // stay out of reach.
        TestAnimal near = TestAnimal.spawn(level, 3.5, 66, 0.5);
        near.setNoGravity(true);
        TestAnimal far = TestAnimal.spawn(level, 20.5, 64, 0.5);

        // With the ability still locked, the handler records "locked" and sends the locked
        // message. The energy of 70 after one later success shows this attempt cost nothing.
        DeepEchoAbilityHandler.handle(player, GRAVITY);
        assertEquals("locked", EchoAbilityManager.getData(player).getLastFailureReason());
        assertEquals("message.unknown_echoes.gravity_active.locked", player.receivedMessages.getLast().getKey());

        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        DeepEchoAbilityHandler.handle(player, GRAVITY);
        assertEquals(70, ArtifactManager.getEnergy(player));
        // Energy goes from 100 to 70, and the cooldown payload carries 400 in its first two fields
        // and 0 in the other three.
        assertEquals(new AbilityCooldownSyncPayload(400, 400, 0, 0, 0), player.receivedPayloads.getLast());

        // Eight ticks give the field time to act: the near animal gets slowness with amplifier 2
        // and ends up lower, while the far one gets no slowness.
        boot.tick(8);
        assertEquals(2, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(near.getY() < 66.0D, "pressed down");
        assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // A second use inside the cooldown fails as "cooldown" and leaves energy at 70.
        DeepEchoAbilityHandler.handle(player, GRAVITY);
        assertEquals("cooldown", EchoAbilityManager.getData(player).getLastFailureReason());
        assertEquals(70, ArtifactManager.getEnergy(player));
        // By 108 ticks after use the field has ended. Its base length is 100 ticks, as the armor
        // test below measures.
        boot.tick(100);
        assertFalse(DeepEchoAbilityHandler.isGravityAttuned(player));
    }

    @Test
    void voidStepIsBlockedByAWallForFreeThenStepsToTheFarthestSafeSpotAndWards() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = floor(boot);
        ServerPlayer player = boot.login("Voider");
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.VOID_ECHO);
        for (int y = 64; y <= 66; y++) {
            level.setBlockAndUpdate(new BlockPos(0, y, 2), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }

        // A wall three blocks high at z 2 stands in the path, so the step fails as "blocked" with
        // energy still at 100 and the player unmoved.
        DeepEchoAbilityHandler.handle(player, VOID_STEP);
        assertEquals("blocked", EchoAbilityManager.getData(player).getLastFailureReason());
        assertEquals(100, ArtifactManager.getEnergy(player));
        assertEquals(new Vec3(0.5, 64, 0.5), player.position());

        for (int y = 64; y <= 66; y++) {
            level.setBlockAndUpdate(new BlockPos(0, y, 2), Blocks.AIR.defaultBlockState());
        }
        // Two harmful effects and one helpful one are applied, so that after the step the ward can
        // be seen to clear the first two and keep regeneration.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
        DeepEchoAbilityHandler.handle(player, VOID_STEP);
        boot.tick(1);
        // With the wall gone, the player lands 8 blocks south at z 8.5, short of the floor's end
        // at z 14, and pays 20 energy.
        assertEquals(new Vec3(0.5, 64, 8.5), player.position());
        assertEquals(80, ArtifactManager.getEnergy(player));
        assertNull(player.getEffect(MobEffects.DARKNESS));
        assertNull(player.getEffect(MobEffects.WEAKNESS));
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void cooldownsSurviveDeathAndRespawn() {
        ExampleBoot boot = ExampleBoot.boot();
        floor(boot);
        ServerPlayer player = boot.login("Phoenix");
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.VOID_ECHO);
        DeepEchoAbilityHandler.handle(player, VOID_STEP);
        // The cooldown is stored as an absolute game time. Used at time 0 with a 200-tick
        // cooldown, it ends at 200.
        long until = player.getPersistentData().getLong("ue_void_echo_cooldown_until");
        assertEquals(200, until);

        player.hurt(player.damageSources().generic(), 1000.0F);
        // Respawning builds a new player object, so the lines below show that both cooldown keys
        // are carried over and that the ability still refuses.
        ServerPlayer respawned = boot.server.getPlayerList().respawn(player, false);
        assertEquals(until, respawned.getPersistentData().getLong("ue_void_echo_cooldown_until"));
        assertEquals(200, respawned.getPersistentData().getInt("ue_void_echo_cooldown_duration"));
        DeepEchoAbilityHandler.handle(respawned, VOID_STEP);
        assertEquals("cooldown", EchoAbilityManager.getData(respawned).getLastFailureReason());
    }

    @Test
    void aFullAbyssWalkerSetLengthensTheFieldAndAFullResonatorSetShortensTheCooldown() {
        ExampleBoot boot = ExampleBoot.boot();
        floor(boot);
        ServerPlayer walker = boot.login("Walker");
        ServerPlayer resonant = boot.login("Resonator");
        // Both sets are complete: four abyss walker pieces on one player, and on the other the
        // resonator pieces with world echo wings in the chest slot.
        wear(walker, ModItems.ABYSS_WALKER_HELMET.get(), ModItems.ABYSS_WALKER_CHESTPLATE.get(),
                ModItems.ABYSS_WALKER_LEGGINGS.get(), ModItems.ABYSS_WALKER_BOOTS.get());
        wear(resonant, ModItems.RESONATOR_HELMET.get(), ModItems.WORLD_ECHO_WINGS.get(),
                ModItems.RESONATOR_LEGGINGS.get(), ModItems.RESONATOR_BOOTS.get());
        for (ServerPlayer player : new ServerPlayer[] {walker, resonant}) {
            EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
            DeepEchoAbilityHandler.handle(player, GRAVITY);
        }

        // The full resonator set cuts the 400-tick gravity cooldown by a tenth, to 360.
        assertEquals(new AbilityCooldownSyncPayload(360, 360, 0, 0, 0), resonant.receivedPayloads.getLast());
        // The resonator's field lasts 100 × 11/10 = 110 ticks, so it is still on at 105 and off at
        // 115. The walker's lasts 100 × 5/4 = 125 ticks, so it is still on at 115 and off at 125.
        boot.tick(105);
        assertTrue(DeepEchoAbilityHandler.isGravityAttuned(resonant), "100 ticks times 11/10");
        boot.tick(10);
        assertFalse(DeepEchoAbilityHandler.isGravityAttuned(resonant));
        assertTrue(DeepEchoAbilityHandler.isGravityAttuned(walker), "100 ticks times 5/4");
        boot.tick(10);
        assertFalse(DeepEchoAbilityHandler.isGravityAttuned(walker));
    }

    /**
     * Sets the four armor slots directly rather than going through an equip action.
     */
    private static void wear(ServerPlayer player, Item head, Item chest, Item legs, Item feet) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(head));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chest));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(legs));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(feet));
    }
}
