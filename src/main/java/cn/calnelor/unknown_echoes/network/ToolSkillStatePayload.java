package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tells the server whether the tool-skill key is held, using one boolean in its codec.
 * ModNetworking stores true per player and clears the entry on false or when the main-hand item
 * does not use the key.
 */
public record ToolSkillStatePayload(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToolSkillStatePayload> TYPE =
            new CustomPacketPayload.Type<>(UnknownEchoes.id("tool_skill_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToolSkillStatePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ToolSkillStatePayload::active, ToolSkillStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
