package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The client asks for a wind move while airborne: a second jump, or to start or stop gliding.
 */
public record DoubleJumpPayload(Mode mode) implements CustomPacketPayload {
    public static final Type<DoubleJumpPayload> TYPE = new Type<>(UnknownEchoes.id("double_jump"));

    /** The mode travels as its ordinal; an unknown ordinal fails to decode. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DoubleJumpPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(ordinal -> Mode.values()[ordinal], Mode::ordinal),
            DoubleJumpPayload::mode,
            DoubleJumpPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The wind moves. */
    public enum Mode {
        DOUBLE_JUMP,
        GLIDE_START,
        GLIDE_STOP
    }
}
