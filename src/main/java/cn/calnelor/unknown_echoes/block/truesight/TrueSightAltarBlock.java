package cn.calnelor.unknown_echoes.block.truesight;

import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.RewardAltarBlock;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The true sight altar of the mirror temple in its plainest form: it gives the True Sight Echo to
 * a player who has defeated the Mirror Guardian, and otherwise summons the guardian again, unless
 * one is still active or the altar is cooling down (see RewardAltarBlock.summon).
 */
public class TrueSightAltarBlock extends Block {
    public static final MapCodec<TrueSightAltarBlock> CODEC = simpleCodec(TrueSightAltarBlock::new);

    public TrueSightAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return RewardAltarBlock.summon(level, pos, player, MainBossRechallengeData.BossKind.MIRROR_GUARDIAN,
                EchoAbilityType.TRUE_SIGHT_ECHO, EchoPermission.MIRROR_GUARDIAN_ID);
    }
}
