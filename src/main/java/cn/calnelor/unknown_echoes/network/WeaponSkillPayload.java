package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries a client request to fire the primary skill of the weapon in one hand as one byte, 0 for
 * the main hand and 1 for the off hand. ModNetworking drops any other value, and MAIN and OFF are
 * shared instances, so a sender need not build a new record.
 */
public record WeaponSkillPayload(byte hand) implements CustomPacketPayload {
    public static final byte HAND_MAIN = 0;
    public static final byte HAND_OFF = 1;
    public static final WeaponSkillPayload MAIN = new WeaponSkillPayload(HAND_MAIN);
    public static final WeaponSkillPayload OFF = new WeaponSkillPayload(HAND_OFF);
    
    public static final CustomPacketPayload.Type<WeaponSkillPayload> TYPE = new CustomPacketPayload.Type<>(UnknownEchoes.id("weapon_skill"));
    /**
     * The codec holds a single byte field and builds the record from it through the canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE,
            WeaponSkillPayload::hand,
            WeaponSkillPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
