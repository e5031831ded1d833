/*
 * Carries one boss impact from server to client as seven fields, encoded and decoded by hand in a
 * fixed order.
 */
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

    /**
     * The decoder must read the fields in exactly the order the encoder writes them: three
     * doubles, two floats, a VAR_INT, then an INT. Adding or moving a field means changing both
     * lambdas the same way, or every later value is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BossImpactPayload> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buf, BossImpactPayload payload) -> {
                ByteBufCodecs.DOUBLE.encode(buf, payload.x());
                ByteBufCodecs.DOUBLE.encode(buf, payload.y());
                ByteBufCodecs.DOUBLE.encode(buf, payload.z());
                ByteBufCodecs.FLOAT.encode(buf, payload.radius());
                ByteBufCodecs.FLOAT.encode(buf, payload.strength());
                // The duration goes as a VAR_INT, so a small tick count such as 20 takes a single
                // byte. The colour goes as a fixed four-byte INT.
                ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
                ByteBufCodecs.INT.encode(buf, payload.color());
            },
            (RegistryFriendlyByteBuf buf) -> new BossImpactPayload(
                    ByteBufCodecs.DOUBLE.decode(buf),
                    ByteBufCodecs.DOUBLE.decode(buf),
                    ByteBufCodecs.DOUBLE.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
