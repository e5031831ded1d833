package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's PacketDistributor, not the class: sends payloads as the wire would,
 * through their registered codecs. A payload for a player is kept in that player's received
 * list (a dedicated server has no client to run it).
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.receivedPayloads.add(throughWire(payload, true));
        for (CustomPacketPayload other : payloads) {
            player.receivedPayloads.add(throughWire(other, true));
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
