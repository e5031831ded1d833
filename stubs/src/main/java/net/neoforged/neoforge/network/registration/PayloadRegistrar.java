/*
 * Keeps every payload type in one static map shared by all registrars, which PacketDistributor
 * reads to find the codec, direction and handler; NeoForge has no such static lookup.
 */
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's PayloadRegistrar, not the class: records each payload type with its
 * codec, the side that receives it and its handler. A payload id may be registered once.
 */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, Entry<?>> REGISTERED = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, false);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        // Unlike NeoForge, whose registrar refuses registrations once RegisterPayloadHandlersEvent
        // has finished, this one accepts them at any time, and only a repeated id throws.
        if (REGISTERED.putIfAbsent(type.id(), new Entry<>(type, codec, handler, toClient, this.version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /** The registered payload of an id, or null. */
    @Nullable
    public static Entry<?> get(ResourceLocation id) {
        return REGISTERED.get(id);
    }

    public static Map<ResourceLocation, Entry<?>> registered() {
        return Collections.unmodifiableMap(REGISTERED);
    }

    /** One registered payload type. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
    }
}
