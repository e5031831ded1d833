package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A station action the client asks for: 0 records (claims or reissues) an artifact, 1 upgrades
 * it, 2 tunes it to the given word. The artifact is named by its id and the station by its
 * position; the word is empty unless tuning.
 */
public record ArtifactActionPayload(int action, String artifactId, BlockPos stationPos, String word)
        implements CustomPacketPayload {
    public static final Type<ArtifactActionPayload> TYPE = new Type<>(UnknownEchoes.id("artifact_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ArtifactActionPayload::action,
            ByteBufCodecs.stringUtf8(64),
            ArtifactActionPayload::artifactId,
            ByteBufCodecs.VAR_LONG.map(BlockPos::of, BlockPos::asLong),
            ArtifactActionPayload::stationPos,
            ByteBufCodecs.stringUtf8(64),
            ArtifactActionPayload::word,
            ArtifactActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
