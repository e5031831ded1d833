package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The player's progress record for its client: the unlocked abilities as a bitmask (bit =
 * EchoAbilityType ordinal), the activated mechanism keys and the defeated bosses' ids.
 */
public record SyncAbilityPayload(int abilities, List<String> mechanisms, List<String> defeatedBosses)
        implements CustomPacketPayload {
    public static final Type<SyncAbilityPayload> TYPE = new Type<>(UnknownEchoes.id("sync_abilities"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SyncAbilityPayload::abilities,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            SyncAbilityPayload::mechanisms,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            SyncAbilityPayload::defeatedBosses,
            SyncAbilityPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
