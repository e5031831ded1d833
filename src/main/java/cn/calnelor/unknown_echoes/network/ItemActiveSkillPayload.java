/*
 * Pairs a hand code with an alternate flag as a network payload. Hand codes 0 and 1 select the
 * main and off hand, four prebuilt instances cover each combination, and the codec writes the byte
 * and then the boolean.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ItemActiveSkillPayload(byte hand, boolean alternate) implements CustomPacketPayload {
	public static final byte HAND_MAIN = 0;
	public static final byte HAND_OFF = 1;

	public static final ItemActiveSkillPayload MAIN = new ItemActiveSkillPayload(HAND_MAIN, false);
	public static final ItemActiveSkillPayload OFF = new ItemActiveSkillPayload(HAND_OFF, false);
	public static final ItemActiveSkillPayload MAIN_ALTERNATE = new ItemActiveSkillPayload(HAND_MAIN, true);
	public static final ItemActiveSkillPayload OFF_ALTERNATE = new ItemActiveSkillPayload(HAND_OFF, true);

	public static final Type<ItemActiveSkillPayload> TYPE = new Type<>(UnknownEchoes.id("item_active_skill"));
	/**
	 * The wire form is two bytes: the hand byte first, then the alternate flag. Because hand is a
	 * full byte, decoded values other than 0 and 1 can be represented and are not rejected here.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemActiveSkillPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BYTE,
					ItemActiveSkillPayload::hand,
					ByteBufCodecs.BOOL,
					ItemActiveSkillPayload::alternate,
					ItemActiveSkillPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
