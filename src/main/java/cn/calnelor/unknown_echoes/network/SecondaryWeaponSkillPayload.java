/*
 * Carries a client request to fire the secondary skill of the weapon in one hand as a single byte,
 * 0 for the main hand and 1 for the off hand. The codec writes and reads only that byte, and
 * ModNetworking drops any other value. MAIN and OFF are ready-made instances for sending.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SecondaryWeaponSkillPayload(byte hand) implements CustomPacketPayload {
    public static final byte HAND_MAIN = 0;
    public static final byte HAND_OFF = 1;
    public static final SecondaryWeaponSkillPayload MAIN = new SecondaryWeaponSkillPayload(HAND_MAIN);
    public static final SecondaryWeaponSkillPayload OFF = new SecondaryWeaponSkillPayload(HAND_OFF);

    /**
     * ModNetworking registers this payload under this channel id; each side must register the same
     * id for the payload to reach its handler.
     */
    public static final CustomPacketPayload.Type<SecondaryWeaponSkillPayload> TYPE = new CustomPacketPayload.Type<>(UnknownEchoes.id("secondary_weapon_skill"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SecondaryWeaponSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE,
            SecondaryWeaponSkillPayload::hand,
            SecondaryWeaponSkillPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
