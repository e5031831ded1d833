/*
 * Exercises three realm facilities — the communal echo table, the habitat chime and the service
 * plinth — as a player uses them. The RealmTestSupport helpers do the setup: flooredLevel builds a
 * level (null for the overworld, or a named dimension), playerIn adds a player, click uses a stack
 * on a block, and lastMessage reads the latest message key. Each facility is placed by clicking
 * its item on the block beneath its position. The checks cover effects, item counts, block state
 * properties and whether mobs have started walking. A feast at the table also rings a nearby chime
 * and is what lets the plinth tune the circuit.
 */
package cn.calnelor.unknown_echoes.block;

import static cn.calnelor.unknown_echoes.RealmTestSupport.click;
import static cn.calnelor.unknown_echoes.RealmTestSupport.flooredLevel;
import static cn.calnelor.unknown_echoes.RealmTestSupport.lastMessage;
import static cn.calnelor.unknown_echoes.RealmTestSupport.playerIn;
import static cn.calnelor.unknown_echoes.RealmTestSupport.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestAnimal;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * The communal echo table, the habitat chime and the service plinth, placed and used by a player.
 */
class RealmFacilitiesTest {
    /**
     * All message keys checked here share this prefix.
     */
    private static final String MESSAGE = "message.unknown_echoes.";
    /**
     * The table is 2 blocks east, the chime 6 east and the plinth 4 south; each is placed from the
     * floor block below.
     */
    private static final BlockPos TABLE = new BlockPos(2, 64, 0);
    private static final BlockPos CHIME = new BlockPos(6, 64, 0);
    private static final BlockPos PLINTH = new BlockPos(0, 64, 4);

    @Test
    void aFeastOnAnIdleTableBuffsPlayersNearbyRingsTheChimeAndEndsWithItsTick() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = flooredLevel(boot, null);
        ServerPlayer player = playerIn(boot, level, "Host");
        ServerPlayer far = playerIn(boot, level, "Far");
        // Moved 30 blocks east, this player is beyond the feast's 10-block reach.
        far.teleportTo(level, 30.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        click(player, TABLE.below(), new ItemStack(ModItems.COMMUNAL_ECHO_TABLE.get()));
        click(player, CHIME.below(), new ItemStack(ModItems.REALM_HABITAT_CHIME.get()));
        // At 10.5, 5.5 the animal is near the chime, with 5 health so the feast's healing shows.
        TestAnimal guest = spawn(level, TestAnimal.TYPE, 10.5D, 5.5D);
        guest.setHealth(5.0F);

        // Plain bread only gets the hint and is not consumed.
        ItemStack bread = new ItemStack(Items.BREAD, 2);
        click(player, TABLE, bread);
        assertEquals(MESSAGE + "communal_echo_table.hint", lastMessage(player));
        assertEquals(2, bread.getCount());

        // One loaf of two is eaten: the table switches to FAR_BELL, buffs nearby players, rings
        // the chime, heals the guest from 5 to 9 and sets it walking.
        ItemStack loaves = new ItemStack(ModItems.FAR_BELL_TRAIL_LOAF.get(), 2);
        click(player, TABLE, loaves);
        assertEquals(CommunalEchoTableBlock.Mode.FAR_BELL, level.getBlockState(TABLE).getValue(CommunalEchoTableBlock.MODE));
        assertEquals(1, loaves.getCount());
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED) && player.hasEffect(MobEffects.DIG_SPEED));
        assertNull(far.getEffect(MobEffects.MOVEMENT_SPEED), "beyond 10 blocks");
        assertEquals(MESSAGE + "communal_echo_table.circuit.ready", lastMessage(player));
        assertTrue(level.getBlockState(CHIME).getValue(RealmHabitatChimeBlock.ACTIVE));
        assertEquals(9.0F, guest.getHealth(), "the chime's residents share the feast");
        assertFalse(guest.getNavigation().isDone());

        // A second loaf while the feast is active gets cooling and is not eaten; after
        // ACTIVE_TICKS the table returns to IDLE.
        click(player, TABLE, loaves);
        assertEquals(MESSAGE + "communal_echo_table.cooling", lastMessage(player));
        assertEquals(1, loaves.getCount());
        boot.tick(CommunalEchoTableBlock.ACTIVE_TICKS);
        assertEquals(CommunalEchoTableBlock.Mode.IDLE, level.getBlockState(TABLE).getValue(CommunalEchoTableBlock.MODE));
    }

    @Test
    void theChimeCallsSixResidentsInItsOwnRealmAndRefusesAnotherRealmAndWhileResting() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = flooredLevel(boot, "echo_realm");
        ServerPlayer player = playerIn(boot, realm, "Ringer");
        click(player, CHIME.below(), new ItemStack(ModItems.REALM_HABITAT_CHIME.get()));
        // Placed by its item inside echo_realm, the chime takes the CONFLUENCE mode.
        assertEquals(RealmHabitatChimeBlock.Mode.CONFLUENCE, realm.getBlockState(CHIME).getValue(RealmHabitatChimeBlock.MODE));
        List<PathfinderMob> deer = new ArrayList<>();
        // Eight deer line up at x 0 to 17.5 along z 12.5.
        for (int i = 0; i < 8; i++) {
            deer.add(spawn(realm, ModEntities.ECHO_DEER.get(), 2.5D * i, 12.5D));
        }
        PathfinderMob outsider = spawn(realm, ModEntities.GLOW_RABBIT.get(), 30.5D, 30.5D);

        // Deer 0 to 4 and 6 walk, six in all: deer 5's slot is blocked by the chime, so deer 6
        // takes it, and deer 7, the farthest, is left out.
        click(player, CHIME, ItemStack.EMPTY);
        assertEquals(6, deer.stream().filter(mob -> !mob.getNavigation().isDone()).count());
        assertTrue(deer.get(5).getNavigation().isDone(), "the chime stands in the way to its slot, which the next deer takes");
        assertTrue(deer.getLast().getNavigation().isDone(), "the farthest deer is left out");
        assertTrue(outsider.getNavigation().isDone(), "beyond 24 blocks");
        // A second ring while active only reports resting; after ACTIVE_TICKS the chime is
        // inactive.
        click(player, CHIME, ItemStack.EMPTY);
        assertEquals(MESSAGE + "realm_habitat_chime.resting", lastMessage(player));
        boot.tick(RealmHabitatChimeBlock.ACTIVE_TICKS);
        assertFalse(realm.getBlockState(CHIME).getValue(RealmHabitatChimeBlock.ACTIVE));

        BlockPos carried = new BlockPos(-4, 64, 0);
        // Set by setBlock rather than by its item, this chime is refused with wrong_realm and
        // stays inactive.
        realm.setBlockAndUpdate(carried, ModBlocks.REALM_HABITAT_CHIME.get().defaultBlockState());
        click(player, carried, ItemStack.EMPTY);
        assertEquals(MESSAGE + "realm_habitat_chime.wrong_realm", lastMessage(player));
        assertFalse(realm.getBlockState(carried).getValue(RealmHabitatChimeBlock.ACTIVE));
    }

    @Test
    void thePlinthServesEachRealmAndShowsItsHintForTooFewItems() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel overworld = flooredLevel(boot, null);
        ServerPlayer player = playerIn(boot, overworld, "Patron");
        click(player, PLINTH.below(), new ItemStack(ModItems.REALM_SERVICE_PLINTH.get()));
        // Two papers are too few for a map and only get the wayfarer hint.
        ItemStack paper = new ItemStack(ModItems.RECORD_TRACING_PAPER.get(), 2);
        click(player, PLINTH, paper);
        assertEquals(MESSAGE + "realm_service_plinth.hint.wayfarer", lastMessage(player));
        // With five papers one clue map takes three, leaving two; four bread give one trail loaf.
        paper.setCount(5);
        click(player, PLINTH, paper);
        click(player, PLINTH, new ItemStack(Items.BREAD, 4));
        assertEquals(2, paper.getCount());
        assertEquals(1, count(player, ModItems.CLUE_MAP.get()));
        assertEquals(1, count(player, ModItems.FAR_BELL_TRAIL_LOAF.get()));

        ServerLevel realm = flooredLevel(boot, "echo_realm");
        player.teleportTo(realm, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        click(player, PLINTH.below(), new ItemStack(ModItems.REALM_SERVICE_PLINTH.get()));
        // Two bone meal in echo_realm give exactly one of the four realm flowers.
        click(player, PLINTH, new ItemStack(Items.BONE_MEAL, 2));
        assertEquals(1, count(player, ModItems.ECHO_FLOWER.get()) + count(player, ModItems.DREAM_FLOWER.get())
                + count(player, ModItems.STAR_MIST_BLOOM.get()) + count(player, ModItems.CRYSTAL_BELLFLOWER.get()));
        // At full energy shards are refused; after spending 20, one shard brings energy to
        // MAX_ENERGY - 14, so each shard gives 6.
        ItemStack shards = new ItemStack(ModItems.ECHO_SHARD.get(), 2);
        click(player, PLINTH, shards);
        assertEquals(MESSAGE + "realm_service_plinth.energy_full", lastMessage(player));
        ArtifactManager.spendEnergy(player, 20);
        click(player, PLINTH, shards);
        assertEquals(1, shards.getCount());
        assertEquals(ArtifactManager.MAX_ENERGY - 14, ArtifactManager.getEnergy(player));

        ServerLevel deep = flooredLevel(boot, "deep_echoes");
        player.teleportTo(deep, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        click(player, PLINTH.below(), new ItemStack(ModItems.REALM_SERVICE_PLINTH.get()));
        ItemStack voidcaps = new ItemStack(ModItems.VOIDCAP.get(), 2);
        // Without a bowl in the inventory the voidcaps only get the interlayer hint; with one, a
        // stew is made and the bowl is used.
        click(player, PLINTH, voidcaps);
        assertEquals(MESSAGE + "realm_service_plinth.hint.interlayer", lastMessage(player), "a stew needs a bowl");
        player.getInventory().add(new ItemStack(Items.BOWL));
        click(player, PLINTH, voidcaps);
        assertEquals(1, count(player, ModItems.VOIDCAP_STEW.get()));
        assertEquals(0, count(player, Items.BOWL));
        ItemStack dagger = new ItemStack(ModItems.RIFT_DAGGER.get());
        // An ingot repairs the off-hand dagger from 50 damage back to 0.
        dagger.setDamageValue(50);
        player.setItemInHand(InteractionHand.OFF_HAND, dagger);
        click(player, PLINTH, new ItemStack(ModItems.RESONANCE_ALLOY_INGOT.get()));
        assertEquals(0, dagger.getDamageValue());
        ItemStack chestplate = new ItemStack(ModItems.RESONATOR_CHESTPLATE.get());
        // The chestplate, worn down through hurtAndBreak, also takes an ingot and is fully
        // repaired.
        chestplate.hurtAndBreak(40, player, EquipmentSlot.CHEST);
        player.setItemInHand(InteractionHand.OFF_HAND, chestplate);
        ItemStack ingot = new ItemStack(ModItems.RESONANCE_ALLOY_INGOT.get());
        click(player, PLINTH, ingot);
        assertTrue(ingot.isEmpty(), "armor worn by hits takes the ingot");
        assertEquals(0, chestplate.getDamageValue());
    }

    @Test
    void anEmptyHandTunesTheCircuitOnlyAfterAFeastThenRestsEvenAfterRespawning() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = flooredLevel(boot, null);
        ServerPlayer player = playerIn(boot, level, "Tuner");
        click(player, PLINTH.below(), new ItemStack(ModItems.REALM_SERVICE_PLINTH.get()));
        click(player, TABLE.below(), new ItemStack(ModItems.COMMUNAL_ECHO_TABLE.get()));
        click(player, CHIME.below(), new ItemStack(ModItems.REALM_HABITAT_CHIME.get()));
        click(player, PLINTH, ItemStack.EMPTY);
        assertEquals(MESSAGE + "realm_service_plinth.hint.wayfarer", lastMessage(player), "no feast, no circuit");

        click(player, TABLE, new ItemStack(ModItems.FAR_BELL_TRAIL_LOAF.get()));
        // The speed from the feast is removed first, so the speed that returns must come from the
        // tuning.
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        click(player, PLINTH, ItemStack.EMPTY);
        assertEquals(MESSAGE + "realm_service_plinth.circuit.tuned.wayfarer", lastMessage(player));
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));

        // respawn returns a new player object, which is moved back beside the plinth.
        ServerPlayer respawned = boot.server.getPlayerList().respawn(player, false);
        respawned.teleportTo(level, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        click(respawned, PLINTH, ItemStack.EMPTY);
        assertEquals(MESSAGE + "realm_service_plinth.circuit.resting", lastMessage(respawned));
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums only the main inventory list, not armor or off hand.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
