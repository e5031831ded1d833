/*
 * Ending record table block: on a server-side use by a non-spectating player it checks two
 * mechanism flags, ending:world_echo_reward_ready and then ending:world_echo_complete, sets the
 * second on the first completion, and starts the table entity's recording, which its server ticker
 * then runs. Every server path returns CONSUME, so even a refused use ends the click there. A
 * player who has already completed the ending skips the activation and goes straight to the
 * replay.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The table where the ending is written. A player whose World Echo reward is ready (the mark its
 * defeat, or the World Resonance altar, leaves) completes the ending here, and the table plays its
 * record (EndingRecordTableBlockEntity runs it on the server); a player who has completed it may
 * play the record again. Anyone else is told the record is not ready.
 */
public class EndingRecordTableBlock extends BaseEntityBlock {
    public static final MapCodec<EndingRecordTableBlock> CODEC = simpleCodec(EndingRecordTableBlock::new);

    public EndingRecordTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EndingRecordTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : createTickerHelper(type, ModBlockEntities.ENDING_RECORD_TABLE.get(), EndingRecordTableBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Spectators, non-server players and a table whose block entity is missing stop here
        // without any message.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()
                || !(level.getBlockEntity(pos) instanceof EndingRecordTableBlockEntity table)) {
            return InteractionResult.CONSUME;
        }
        if (!EchoAbilityManager.hasActivatedMechanism(serverPlayer, "ending:world_echo_reward_ready")) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.ending_record_table.not_ready"), true);
            return InteractionResult.CONSUME;
        }
        // Only the first completion sets the flag; a player who already has it falls through to
        // replay the record.
        if (!EchoAbilityManager.hasActivatedMechanism(serverPlayer, "ending:world_echo_complete")) {
            // activateMechanism returns false when the progress record is full; the player is told
            // so, no recording starts and the ending stays incomplete, so a later use tries the
            // activation again.
            if (!EchoAbilityManager.activateMechanism(serverPlayer, "ending:world_echo_complete")) {
                serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
                return InteractionResult.CONSUME;
            }
            // Synced only when a flag was newly set, so the client learns the ending is complete.
            EchoAbilityManager.syncToClient(serverPlayer);
        }
        // Reached both by a first completion and by a replay.
        table.beginRecording(serverLevel);
        return InteractionResult.CONSUME;
    }
}
