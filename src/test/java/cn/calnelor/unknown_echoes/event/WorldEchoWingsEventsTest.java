/*
 * Checks wing flight requests: refused without wings, granted with them, and ended by a stop
 * request or by logging out. Every answer is sent to the player as a flight state payload carrying
 * their id and the resulting flight flag.
 */
package cn.calnelor.unknown_echoes.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.network.WorldEchoFlightStatePayload;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Wing flight as the flight payload asks for it (the client asks to stop when it lands).
 */
class WorldEchoWingsEventsTest {
    @Test
    void wingsGrantFlightWhichLandingAndLogoutEndAndWithoutWingsItIsRefused() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Winged");
        // Without wings a start request leaves the player grounded and answers with a false state.
        WorldEchoWingsEvents.handleFlightRequest(player, true);
        assertFalse(player.getAbilities().flying);
        assertEquals(new WorldEchoFlightStatePayload(player.getUUID(), false), player.receivedPayloads.getLast());

        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.WORLD_ECHO_WINGS.get()));
        // With wings the request is granted. After ten ticks the player is flying, may fly and has
        // resistance at amplifier 1. Only flight state payloads are filtered for the true answer,
        // because other payloads may arrive after it.
        WorldEchoWingsEvents.handleFlightRequest(player, true);
        boot.tick(10);
        assertTrue(player.getAbilities().flying);
        assertTrue(player.mayFly());
        assertEquals(1, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(new WorldEchoFlightStatePayload(player.getUUID(), true),
                player.receivedPayloads.stream().filter(WorldEchoFlightStatePayload.class::isInstance).toList().getLast());

        // A stop request, the one the client sends on landing, takes away both the flying flag and
        // the permission to fly, and answers false.
        WorldEchoWingsEvents.handleFlightRequest(player, false);
        assertFalse(player.getAbilities().flying);
        assertFalse(player.mayFly());
        assertEquals(new WorldEchoFlightStatePayload(player.getUUID(), false), player.receivedPayloads.getLast());

        // Flight is granted again, and logging out alone is enough to revoke the permission.
        WorldEchoWingsEvents.handleFlightRequest(player, true);
        boot.server.logout(player);
        assertFalse(player.mayFly());
    }
}
