/*
 * Carries a single action byte as a network payload. The byte constants name the defined codes,
 * prebuilt instances exist for each code, and the codec sends the value as one raw byte.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record EchoAbilityActionPayload(byte action) implements CustomPacketPayload {
	/**
	 * These values are the wire codes themselves, so renumbering them changes what an already
	 * encoded byte means.
	 */
	public static final byte ACTION_GRAVITY_ATTUNE = 0;
	public static final byte ACTION_VOID_STEP = 1;

	public static final EchoAbilityActionPayload GRAVITY_ATTUNE = new EchoAbilityActionPayload(ACTION_GRAVITY_ATTUNE);
	public static final EchoAbilityActionPayload VOID_STEP = new EchoAbilityActionPayload(ACTION_VOID_STEP);

	public static final Type<EchoAbilityActionPayload> TYPE =
			new Type<>(UnknownEchoes.id("echo_ability_action"));

	/**
	 * Sends the action as one raw byte. A decoded payload can therefore hold any of the 256 byte
	 * values, not only the two defined codes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EchoAbilityActionPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BYTE,
					EchoAbilityActionPayload::action,
					EchoAbilityActionPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
