package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's PacketDistributor, not the class: sends payloads as the wire would,
 * through their registered codecs. A payload for a player is kept in that player's received
 * list; when the run's client is joined as that player, the payload's client handler then runs
 * for the local player. A payload from the client runs its server handler for the player the
 * client is joined as.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToPlayer(player, payload);
        for (CustomPacketPayload other : payloads) {
            deliverToPlayer(player, other);
        }
    }

    /** Sends to the entity, if a player, and to every player in its level within 64 blocks. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (Player player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer && (player == entity || player.position().distanceTo(entity.position()) <= 64.0D)) {
                sendToPlayer(serverPlayer, payload, payloads);
            }
        }
    }

    /** Sends from the client to the server it joined. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().connectedPlayer();
        if (sender == null) {
            throw new IllegalStateException("The client is not joined to a server");
        }
        handle(throughWire(payload, false), sender);
        for (CustomPacketPayload other : payloads) {
            handle(throughWire(other, false), sender);
        }
    }

    private static void deliverToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = throughWire(payload, true);
        player.receivedPayloads.add(received);
        Minecraft client = Minecraft.getInstance();
        if (client.connectedPlayer() == player && client.player != null) {
            handle(received, client.player);
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(CustomPacketPayload payload, Player receiver) {
        IPayloadHandler<CustomPacketPayload> handler =
                (IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.get(payload.type().id()).handler();
        handler.handle(payload, () -> receiver);
    }

    /** Encodes and decodes the payload with its registered codec, checking the direction. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T throughWire(T payload, boolean toClient) {
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.get(payload.type().id());
        if (entry == null || entry.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (toClient ? "to the client" : "to the server"));
        }
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) entry.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), HolderLookup.Provider.builtIn());
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }
}
