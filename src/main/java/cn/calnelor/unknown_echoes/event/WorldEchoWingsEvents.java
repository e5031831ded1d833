/*
 * Runs server-side flight for players wearing the world echo wings in the chest slot.
 * handleFlightRequest records the player in ACTIVE_FLIGHTS, grants flight through a transient
 * CREATIVE_FLIGHT modifier and launches them upward. Each tick keeps active fliers airborne,
 * clears fall distance, tops up Resistance II and ends flight once the wings become unusable.
 * VISIBLE_FLIGHTS mirrors which players are shown as flying, and syncVisibleState sends
 * WorldEchoFlightStatePayload only when that membership changes. Tracking, respawn, dimension
 * change, logout and server shutdown handlers end flight, clear the sets or resend the state.
 */
package cn.calnelor.unknown_echoes.event;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.network.WorldEchoFlightStatePayload;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unknown_echoes")
public final class WorldEchoWingsEvents {
    /**
     * Resistance lasts 60 ticks and is renewed once it drops to 20 or less, with a check every 10
     * ticks.
     */
    private static final int FLIGHT_RESISTANCE_DURATION_TICKS = 60;
    private static final int FLIGHT_RESISTANCE_REFRESH_THRESHOLD_TICKS = 20;
    private static final int FLIGHT_RESISTANCE_AMPLIFIER = 1;
    /**
     * Sets the minimum upward speed applied on takeoff.
     */
    private static final double TAKEOFF_VERTICAL_SPEED = 0.42D;
    /**
     * The id is public so the same modifier can be looked up outside this class.
     */
    public static final ResourceLocation FLIGHT_ATTRIBUTE_MODIFIER_ID =
            UnknownEchoes.id("world_echo_wings_flight");
    /**
     * Holds the UUIDs of players this class has put into flight.
     */
    private static final Set<UUID> ACTIVE_FLIGHTS = new HashSet<>();
    /**
     * Holds the UUIDs whose flying state was last broadcast as true.
     */
    private static final Set<UUID> VISIBLE_FLIGHTS = new HashSet<>();

    private WorldEchoWingsEvents() {
    }

    public static void handleFlightRequest(ServerPlayer player, boolean flying) {
        if (!flying) {
            stopFlight(player);
            return;
        }

        // A refused request always sends false to the requester, even when VISIBLE_FLIGHTS did not
        // change, so their view resets.
        if (!canUseWings(player)) {
            stopFlight(player);
            PacketDistributor.sendToPlayer(player, new WorldEchoFlightStatePayload(player.getUUID(), false));
            return;
        }

        // Set.add returns false for a player who is already active, which prevents a second launch
        // and sound.
        if (!ACTIVE_FLIGHTS.add(player.getUUID())) {
            return;
        }

        setFlightAccess(player, true);
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        Vec3 motion = player.getDeltaMovement();
        // Keeps a faster upward motion, otherwise raises it to 0.42.
        player.setDeltaMovement(motion.x, Math.max(motion.y, TAKEOFF_VERTICAL_SPEED), motion.z);
        // Marks the motion so the new velocity is sent to the client.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8F, 1.15F);
        syncVisibleState(player, true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.getUUID();
        boolean active = ACTIVE_FLIGHTS.contains(playerId);
        // Ends flight as soon as the player dies, becomes a spectator, mounts something or removes
        // the wings.
        if (active && !canUseWings(player)) {
            stopFlight(player);
            active = false;
        }

        if (active) {
            // Re-adds the modifier and flying flag if something cleared them during active flight.
            setFlightAccess(player, true);
            if (!player.getAbilities().flying) {
                player.getAbilities().flying = true;
                player.onUpdateAbilities();
            }
            player.fallDistance = 0.0F;

            if (player.tickCount % 10 == 0) {
                refreshFlightResistance(player);
            }
        }

        // Also covers players flying by other means, who show as flying only while they wear the
        // wings.
        if (active || player.getAbilities().flying || VISIBLE_FLIGHTS.contains(playerId)) {
            syncVisibleState(player, hasUsableWings(player) && player.getAbilities().flying);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Any player wearing the wings takes no fall damage, whether or not they are in active
        // flight.
        if (event.getEntity() instanceof Player player && hasUsableWings(player)) {
            event.setDamageMultiplier(0.0F);
            player.fallDistance = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Sends the newly tracked player's current state to the observer.
        if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer target) {
            PacketDistributor.sendToPlayer(observer,
                    new WorldEchoFlightStatePayload(target.getUUID(), VISIBLE_FLIGHTS.contains(target.getUUID())));
        }
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        // Sends false only for targets currently shown as flying.
        if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer target
                && VISIBLE_FLIGHTS.contains(target.getUUID())) {
            PacketDistributor.sendToPlayer(observer,
                    new WorldEchoFlightStatePayload(target.getUUID(), false));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopFlight(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopFlight(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Non-server player entities only lose their active entry; VISIBLE_FLIGHTS is cleared for
        // everyone.
        UUID playerId = event.getEntity().getUUID();
        if (event.getEntity() instanceof ServerPlayer player) {
            stopFlight(player);
        } else {
            ACTIVE_FLIGHTS.remove(playerId);
        }
        VISIBLE_FLIGHTS.remove(playerId);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // Also stops players who still carry the flight modifier without an active entry.
            if (ACTIVE_FLIGHTS.contains(player.getUUID()) || hasFlightAccess(player)) {
                stopFlight(player);
            }
        }
        VISIBLE_FLIGHTS.clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE_FLIGHTS.clear();
        VISIBLE_FLIGHTS.clear();
    }

    private static boolean canUseWings(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && !player.isPassenger() && hasUsableWings(player);
    }

    private static boolean hasUsableWings(Player player) {
        return equippedWings(player).is(ModItems.WORLD_ECHO_WINGS.get());
    }

    private static ItemStack equippedWings(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST);
    }

    private static void stopFlight(ServerPlayer player) {
        // A player is managed if they were active or still hold the modifier. Only managed players
        // lose flying or have fall distance reset.
        boolean wasManaged = ACTIVE_FLIGHTS.remove(player.getUUID()) || hasFlightAccess(player);
        setFlightAccess(player, false);
        // Players who can still fly once the modifier is gone keep their flying state.
        if (wasManaged && !player.mayFly()) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        if (wasManaged) {
            player.fallDistance = 0.0F;
        }
        syncVisibleState(player, hasUsableWings(player) && player.getAbilities().flying);
    }

    private static boolean hasFlightAccess(ServerPlayer player) {
        AttributeInstance attribute = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        return attribute != null && attribute.getModifier(FLIGHT_ATTRIBUTE_MODIFIER_ID) != null;
    }

    private static void setFlightAccess(ServerPlayer player, boolean enabled) {
        AttributeInstance attribute = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (attribute == null) {
            return;
        }
        if (enabled) {
            if (attribute.getModifier(FLIGHT_ATTRIBUTE_MODIFIER_ID) == null) {
                attribute.addTransientModifier(new AttributeModifier(
                        FLIGHT_ATTRIBUTE_MODIFIER_ID,
                        1.0D,
                        AttributeModifier.Operation.ADD_VALUE));
            }
            return;
        }
        attribute.removeModifier(FLIGHT_ATTRIBUTE_MODIFIER_ID);
    }

    private static void refreshFlightResistance(ServerPlayer player) {
        MobEffectInstance resistance = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        // Renews when Resistance is absent or weaker than level II, or is level II with 1 to 20
        // ticks left. Stronger or longer effects are kept.
        if (resistance == null
                || resistance.getAmplifier() < FLIGHT_RESISTANCE_AMPLIFIER
                || resistance.getAmplifier() == FLIGHT_RESISTANCE_AMPLIFIER
                && resistance.getDuration() > 0
                && resistance.getDuration() <= FLIGHT_RESISTANCE_REFRESH_THRESHOLD_TICKS) {
            player.addEffect(new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE,
                    FLIGHT_RESISTANCE_DURATION_TICKS,
                    FLIGHT_RESISTANCE_AMPLIFIER,
                    true,
                    false,
                    true));
        }
    }

    private static void syncVisibleState(ServerPlayer player, boolean flying) {
        // The set's add or remove result is true only when membership flips, so unchanged states
        // send no packet.
        boolean changed = flying
                ? VISIBLE_FLIGHTS.add(player.getUUID())
                : VISIBLE_FLIGHTS.remove(player.getUUID());
        if (changed) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new WorldEchoFlightStatePayload(player.getUUID(), flying));
        }
    }
}
