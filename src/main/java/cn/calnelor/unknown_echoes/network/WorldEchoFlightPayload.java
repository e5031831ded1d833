/*
 * Defines a custom packet payload that carries a single flying flag. It provides shared START and
 * STOP instances, a type id built from the mod's id helper, and a stream codec that writes and
 * reads the flag as one boolean.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record WorldEchoFlightPayload(boolean flying) implements CustomPacketPayload {
    /**
     * The record holds only one boolean, so these two constants cover every possible value and can
     * be reused instead of building new payloads.
     */
    public static final WorldEchoFlightPayload START = new WorldEchoFlightPayload(true);
    public static final WorldEchoFlightPayload STOP = new WorldEchoFlightPayload(false);

    public static final Type<WorldEchoFlightPayload> TYPE = new Type<>(UnknownEchoes.id("world_echo_flight"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorldEchoFlightPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    WorldEchoFlightPayload::flying,
                    WorldEchoFlightPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
