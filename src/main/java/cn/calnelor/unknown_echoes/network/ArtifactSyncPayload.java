package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The player's echo energy for its client: the whole units, the maximum and whether it is still
 * regenerating; and the ids of the artifacts the player has claimed.
 */
public record ArtifactSyncPayload(int energy, int maxEnergy, boolean regenerating, List<String> claimed)
        implements CustomPacketPayload {
    public static final Type<ArtifactSyncPayload> TYPE = new Type<>(UnknownEchoes.id("sync_artifacts"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ArtifactSyncPayload::energy,
            ByteBufCodecs.VAR_INT,
            ArtifactSyncPayload::maxEnergy,
            ByteBufCodecs.BOOL,
            ArtifactSyncPayload::regenerating,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            ArtifactSyncPayload::claimed,
            ArtifactSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
