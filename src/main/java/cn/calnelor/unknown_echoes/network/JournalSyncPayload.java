/*
 * Ships a copy of the journal's clues and research levels to the client in one packet.
 */
package cn.calnelor.unknown_echoes.network;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The player's journal for its client: the clues and the research level of each ability, in
 * EchoAbilityType order.
 */
public record JournalSyncPayload(List<ExplorationClue> clues, List<Integer> researchLevels) implements CustomPacketPayload {
    /**
     * The channel id under the mod's namespace, by which this payload type is matched to its
     * handler.
     */
    public static final Type<JournalSyncPayload> TYPE = new Type<>(UnknownEchoes.id("sync_journal"));

    /**
     * Encodes a clue's four record fields in order. The position travels as BlockPos.asLong in a
     * VAR_LONG, the same packed form that JournalData saves.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ExplorationClue> CLUE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ExplorationClue::structureId,
            ByteBufCodecs.STRING_UTF8,
            ExplorationClue::dimension,
            ByteBufCodecs.VAR_LONG.map(BlockPos::of, BlockPos::asLong),
            ExplorationClue::pos,
            ByteBufCodecs.BOOL,
            ExplorationClue::visited,
            ExplorationClue::new
    );

    /**
     * The research levels carry no ability ids: entry i belongs to the i-th EchoAbilityType, as
     * JournalManager.syncJournal builds them. Server and client therefore need the same enum
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalSyncPayload> STREAM_CODEC = StreamCodec.composite(
            CLUE_CODEC.apply(ByteBufCodecs.list()),
            JournalSyncPayload::clues,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()),
            JournalSyncPayload::researchLevels,
            JournalSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
