/*
 * Defines a custom packet payload that pairs a player's UUID with a flying flag, so the flag is
 * tied to one specific player rather than to whoever sends or receives it.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record WorldEchoFlightStatePayload(UUID playerId, boolean flying)
        implements CustomPacketPayload {
    public static final Type<WorldEchoFlightStatePayload> TYPE =
            new Type<>(UnknownEchoes.id("world_echo_flight_state"));

    /**
     * The UUID is encoded first and the boolean second, and decoding reads them back in that same
     * order before passing both to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldEchoFlightStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,
                    WorldEchoFlightStatePayload::playerId,
                    ByteBufCodecs.BOOL,
                    WorldEchoFlightStatePayload::flying,
                    WorldEchoFlightStatePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
