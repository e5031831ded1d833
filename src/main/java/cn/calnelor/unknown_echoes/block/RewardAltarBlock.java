package cn.calnelor.unknown_echoes.block;

import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The reward altar of the memory pillar courtyard in its plainest form: using it summons the
 * Forgotten Colossus again, unless one is still active or the altar is cooling down (see
 * MainBossRechallengeData.trySummon).
 */
public class RewardAltarBlock extends Block {
    public static final MapCodec<RewardAltarBlock> CODEC = simpleCodec(RewardAltarBlock::new);

    public RewardAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer && !serverPlayer.isSpectator()) {
            MainBossRechallengeData.trySummon(serverPlayer, pos, MainBossRechallengeData.BossKind.FORGOTTEN_COLOSSUS);
        }
        return InteractionResult.CONSUME;
    }
}
