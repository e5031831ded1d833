package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A boss impact near the player: where it landed, how far it is felt, how hard and for how many
 * ticks the client shakes its camera, and the packed RGB of the screen tint.
 */
public record BossImpactPayload(double x, double y, double z, float radius, float strength, int durationTicks, int color)
        implements CustomPacketPayload {
    public static final Type<BossImpactPayload> TYPE = new Type<>(UnknownEchoes.id("boss_impact"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BossImpactPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, BossImpactPayload::x,
            ByteBufCodecs.DOUBLE, BossImpactPayload::y,
            ByteBufCodecs.DOUBLE, BossImpactPayload::z,
            ByteBufCodecs.FLOAT, BossImpactPayload::radius,
            ByteBufCodecs.FLOAT, BossImpactPayload::strength,
            ByteBufCodecs.VAR_INT, BossImpactPayload::durationTicks,
            ByteBufCodecs.INT, BossImpactPayload::color,
            BossImpactPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
