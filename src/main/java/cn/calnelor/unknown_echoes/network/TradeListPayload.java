package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * The echo trades a trader (by entity id) offers the player, in the order a TradeRequestPayload
 * names them by index.
 */
public record TradeListPayload(int entityId, List<Offer> offers) implements CustomPacketPayload {
    public static final Type<TradeListPayload> TYPE = new Type<>(UnknownEchoes.id("trade_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            TradeListPayload::entityId,
            Offer.STREAM_CODEC.apply(ByteBufCodecs.list()),
            TradeListPayload::offers,
            TradeListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** One trade: what the player gives and what the player gets. */
    public record Offer(ItemStack cost, ItemStack result) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Offer> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC,
                Offer::cost,
                ItemStack.STREAM_CODEC,
                Offer::result,
                Offer::new
        );
    }
}
