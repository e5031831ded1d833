/*
 * Sends the station mode and block position to the client as two compact numbers.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.artifact.ArtifactStationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tells the client that its player used an artifact station: which kind of station and where, so
 * the overview screen can offer that station's actions.
 */
public record OpenArtifactStationPayload(ArtifactStationBlock.Mode stationMode, BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenArtifactStationPayload> TYPE = new Type<>(UnknownEchoes.id("open_artifact_station"));

    /**
     * The mode travels as its ordinal and is turned back through values(), so client and server
     * must list ArtifactStationBlock.Mode in the same order. An ordinal past the end throws on
     * decode. The position is packed with BlockPos.asLong.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenArtifactStationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(ordinal -> ArtifactStationBlock.Mode.values()[ordinal], ArtifactStationBlock.Mode::ordinal),
            OpenArtifactStationPayload::stationMode,
            ByteBufCodecs.VAR_LONG.map(BlockPos::of, BlockPos::asLong),
            OpenArtifactStationPayload::pos,
            OpenArtifactStationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
