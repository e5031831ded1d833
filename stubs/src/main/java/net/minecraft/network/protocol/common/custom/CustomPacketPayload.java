package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's CustomPacketPayload, not the class: a mod's packet, named by its Type.
 * Payloads are registered with their StreamCodec, which encodes them on a netty ByteBuf.
 */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <B extends ByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
        return StreamCodec.ofMember(encoder, decoder);
    }

    /** The id of a payload kind; both sides must use the same id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }

    /** A payload type with the codec that reads and writes it. */
    record TypeAndCodec<B extends ByteBuf, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
