package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tells the client that its wind move was refused, and why (a short word such as "locked").
 */
public record GlideDenyPayload(String reason) implements CustomPacketPayload {
    public static final Type<GlideDenyPayload> TYPE = new Type<>(UnknownEchoes.id("glide_deny"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GlideDenyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            GlideDenyPayload::reason,
            GlideDenyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
