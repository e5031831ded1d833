/*
 * Tests the realm field lens in a fresh floored "echo_realm" level that each test boots for
 * itself. One test uses the lens in the air, before and after the world event manager has had time
 * to start an event, and expects a trace message and wear only when an event is found. The other
 * test observes a flower, first without a rung habitat chime and then with one, using the deer
 * spawned beside it; a second player is then refused because the same deer was just observed. That
 * player then leads a glow rabbit toward a dream flower and ticks until the trail ends.
 */
package cn.calnelor.unknown_echoes.item;

import static cn.calnelor.unknown_echoes.RealmTestSupport.click;
import static cn.calnelor.unknown_echoes.RealmTestSupport.flooredLevel;
import static cn.calnelor.unknown_echoes.RealmTestSupport.lastMessage;
import static cn.calnelor.unknown_echoes.RealmTestSupport.playerIn;
import static cn.calnelor.unknown_echoes.RealmTestSupport.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ecology.RealmLivingTrailManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.worldevent.WorldEventManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The field lens in the Echo Realm: tracing world events, observing flora and leading residents.
 */
class RealmFieldLensItemTest {
    /**
     * Every expected message key in this class is this prefix plus a suffix such as
     * "event_trace.none" or "chime_required".
     */
    private static final String MESSAGE = "message.unknown_echoes.realm_field_lens.";

    @Test
    void usedInTheAirTheLensTracesTheNearestWorldEventAndWearsOnlyWhenItFindsOne() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = flooredLevel(boot, "echo_realm");
        ServerPlayer player = playerIn(boot, realm, "Tracer");
        ItemStack lens = new ItemStack(ModItems.REALM_FIELD_LENS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, lens);
        // Nothing has ticked yet, so no world event exists; the trace reports "event_trace.none"
        // and the damage check shows a failed trace costs no durability.
        player.gameMode.useItem(player, realm, lens, InteractionHand.MAIN_HAND);
        assertEquals(MESSAGE + "event_trace.none", lastMessage(player));
        assertEquals(0, lens.getDamageValue());

        // Ticking one start interval gives the manager its first chance to start an event. Both
        // searches use the same 64-block radius around the player, so the expected id can be taken
        // from them.
        boot.tick(WorldEventManager.START_INTERVAL_TICKS);
        WorldEventManager.WorldEventSignal travel = WorldEventManager.findNearestTravelEvent(realm, player.blockPosition(), 64);
        WorldEventManager.WorldEventSignal ambient = WorldEventManager.findNearestAmbientEvent(realm, player.blockPosition(), 64);
        player.gameMode.useItem(player, realm, lens, InteractionHand.MAIN_HAND);
        // A travel event wins over an ambient one: the expected id is the travel event's when one
        // is found, and the ambient event's otherwise.
        assertEquals(MESSAGE + "event_trace." + (travel != null ? travel : ambient).type().getId(), lastMessage(player));
        assertEquals(1, lens.getDamageValue());
    }

    @Test
    void observingFloraNeedsARingingChimeAndAReadyResidentAndALedResidentWalksToForage() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = flooredLevel(boot, "echo_realm");
        ServerPlayer player = playerIn(boot, realm, "Naturalist");
        BlockPos flower = new BlockPos(3, 64, 3);
        realm.setBlockAndUpdate(flower, ModBlocks.ECHO_FLOWER.get().defaultBlockState());
        // The chime is placed on the floor block at y 63, so it stands at (6, 64, 0), which is the
        // block the empty-handed click below targets to ring it.
        click(player, new BlockPos(6, 63, 0), new ItemStack(ModItems.REALM_HABITAT_CHIME.get()));
        // The deer stands at x 5.5, z 6.5, a few blocks from the flower at (3, 64, 3), so it
        // counts as a resident near the observed flora.
        PathfinderMob deer = spawn(realm, ModEntities.ECHO_DEER.get(), 5.5D, 6.5D);
        ItemStack lens = new ItemStack(ModItems.REALM_FIELD_LENS.get());

        click(player, flower, lens);
        // The chime is placed but not yet rung, so this first observation is refused.
        assertEquals(MESSAGE + "chime_required", lastMessage(player));
        boot.tick(20);
        // After 20 ticks an empty-handed click on the chime block rings it; only then can the
        // second observation succeed.
        click(player, new BlockPos(6, 64, 0), ItemStack.EMPTY);
        click(player, flower, lens);
        // The fiber is summed over every main inventory slot, so the check holds however the
        // reward stacks; a successful observation gives 2 and wears the lens by 1.
        assertEquals(2, player.getInventory().items.stream().filter(stack -> stack.is(ModItems.ECHO_FIBER.get())).mapToInt(ItemStack::getCount).sum());
        assertEquals(1, lens.getDamageValue());
        ServerPlayer second = playerIn(boot, realm, "Latecomer");
        ItemStack secondLens = new ItemStack(ModItems.REALM_FIELD_LENS.get());
        click(second, flower, secondLens);
        // Readiness belongs to the resident, not to the player or the lens: a different player
        // with a fresh lens is still refused while the deer recovers.
        assertEquals(MESSAGE + "resident_recovering", lastMessage(second), "the deer was just observed");

        BlockPos forage = new BlockPos(-10, 64, 8);
        realm.setBlockAndUpdate(forage, ModBlocks.DREAM_FLOWER.get().defaultBlockState());
        // The rabbit starts at x -10.5, z 0.5, about 7.5 blocks south of the dream flower at (-10,
        // 64, 8), so reaching the flower takes a walk.
        PathfinderMob rabbit = spawn(realm, ModEntities.GLOW_RABBIT.get(), -10.5D, 0.5D);
        boot.tick(20);
        second.setItemInHand(InteractionHand.MAIN_HAND, secondLens);
        // Using the lens on the entity, rather than on a block, is the lead action that gives the
        // rabbit an active trail.
        second.interactOn(rabbit, InteractionHand.MAIN_HAND);
        assertTrue(RealmLivingTrailManager.hasActiveTrail(rabbit));
        // The loop is capped at the trail's full duration and stops as soon as the trail clears,
        // so it cannot run past the time the trail is allowed.
        for (int tick = 0; tick < RealmLivingTrailManager.TRAIL_DURATION_TICKS && RealmLivingTrailManager.hasActiveTrail(rabbit); tick++) {
            boot.tick(1);
        }
        assertFalse(RealmLivingTrailManager.hasActiveTrail(rabbit));
        // ARRIVAL_DISTANCE_SQR is a squared distance, measured to the centre of the forage block.
        assertTrue(rabbit.distanceToSqr(Vec3.atCenterOf(forage)) <= RealmLivingTrailManager.ARRIVAL_DISTANCE_SQR, "it arrived");
        // The earlier refused observation by this player left no wear, so the single point of
        // damage comes from the lead.
        assertEquals(1, secondLens.getDamageValue(), "only the lead wore the second lens");
    }
}
