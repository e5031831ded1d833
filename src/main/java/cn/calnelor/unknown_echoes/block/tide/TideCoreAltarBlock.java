package cn.calnelor.unknown_echoes.block.tide;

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
 * The tide core altar of the sunken temple in its plainest form: it gives the Tide Echo to a
 * player who has defeated the Abyss Watcher, and otherwise summons the watcher again, unless one is
 * still active or the altar is cooling down (see RewardAltarBlock.summon).
 */
public class TideCoreAltarBlock extends Block {
    public static final MapCodec<TideCoreAltarBlock> CODEC = simpleCodec(TideCoreAltarBlock::new);

    public TideCoreAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return RewardAltarBlock.summon(level, pos, player, MainBossRechallengeData.BossKind.ABYSS_WATCHER,
                EchoAbilityType.TIDE_ECHO, EchoPermission.ABYSS_WATCHER_ID);
    }
}
