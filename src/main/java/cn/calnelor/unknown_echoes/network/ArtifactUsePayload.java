/*
 * Carries two flags, offhand and bind, as a network payload. Four shared constants cover every
 * combination, so senders can reuse an instance instead of building a new one, and the codec
 * writes both flags as booleans.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArtifactUsePayload(boolean offhand, boolean bind) implements CustomPacketPayload {
	public static final ArtifactUsePayload MAIN_HAND = new ArtifactUsePayload(false, false);
	public static final ArtifactUsePayload OFF_HAND = new ArtifactUsePayload(true, false);
	public static final ArtifactUsePayload MAIN_HAND_BIND = new ArtifactUsePayload(false, true);
	public static final ArtifactUsePayload OFF_HAND_BIND = new ArtifactUsePayload(true, true);

	public static final Type<ArtifactUsePayload> TYPE = new Type<>(UnknownEchoes.id("artifact_use"));
	/**
	 * Writes offhand and then bind, each as one boolean byte, so an encoded payload is two bytes.
	 * Decoding reads them back in that order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactUsePayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BOOL,
					ArtifactUsePayload::offhand,
					ByteBufCodecs.BOOL,
					ArtifactUsePayload::bind,
					ArtifactUsePayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
