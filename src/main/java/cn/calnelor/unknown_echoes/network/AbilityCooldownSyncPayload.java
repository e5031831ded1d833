/*
 * Carries two end/duration pairs plus a game time value as one network payload. Its composed
 * stream codec reads and writes these fields, and a registered payload type identifies it.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AbilityCooldownSyncPayload(
	long gravityEnd,
	int gravityDuration,
	long voidEnd,
	int voidDuration,
	long gameTime
) implements CustomPacketPayload {
	public static final Type<AbilityCooldownSyncPayload> TYPE =
			new Type<>(UnknownEchoes.id("sync_ability_cooldowns"));

	/**
	 * Writes the five fields in declaration order as variable-length numbers and reads them back
	 * in that same order into the canonical constructor. Both sides must agree on this order, so
	 * adding or reordering fields changes the wire format.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AbilityCooldownSyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_LONG,
					AbilityCooldownSyncPayload::gravityEnd,
					ByteBufCodecs.VAR_INT,
					AbilityCooldownSyncPayload::gravityDuration,
					ByteBufCodecs.VAR_LONG,
					AbilityCooldownSyncPayload::voidEnd,
					ByteBufCodecs.VAR_INT,
					AbilityCooldownSyncPayload::voidDuration,
					ByteBufCodecs.VAR_LONG,
					AbilityCooldownSyncPayload::gameTime,
					AbilityCooldownSyncPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
