package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The client asks to make one trade (by its index in the last TradeListPayload) with a trader (by
 * entity id).
 */
public record TradeRequestPayload(int entityId, int tradeIndex) implements CustomPacketPayload {
    public static final Type<TradeRequestPayload> TYPE = new Type<>(UnknownEchoes.id("trade_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TradeRequestPayload::entityId,
            ByteBufCodecs.VAR_INT,
            TradeRequestPayload::tradeIndex,
            TradeRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
