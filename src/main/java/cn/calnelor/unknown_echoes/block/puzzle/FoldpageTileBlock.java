/*
 * Defines the clickable tile of the pairing puzzle: its LIT property marks a matched tile, and a
 * right click on the server finds the nearest loaded pair core that owns this position and hands
 * the flip to it. All matching logic lives in the core; the tile only routes input and reports
 * when no core claims it.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.registry.ModBlocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 折页瓦片：右键翻开一张；配对由拥有它的核心判定。
 */
public class FoldpageTileBlock extends Block {
    public static final MapCodec<FoldpageTileBlock> CODEC = simpleCodec(FoldpageTileBlock::new);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * Same reach as the core's tile limits, so any core that validly owns a tile lies inside the
     * search box.
     */
    public static final int CORE_SEARCH_RADIUS = 10;

    public FoldpageTileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide) {
            // The client only reports success; the server decides the outcome.
            return InteractionResult.SUCCESS;
        }
        FoldpagePairCoreBlockEntity core = findCore(level, pos);
        if (core == null) {
            // With no owning core nearby the click gives a muted page sound and a message, and
            // changes nothing.
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.7F, 0.5F);
            player.displayClientMessage(Component.translatable("message.unknown_echoes.foldpage.silent"), true);
            return InteractionResult.CONSUME;
        }
        // A player that is not a ServerPlayer is passed as null, which flip handles by skipping
        // its messages.
        core.flip(pos, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        return InteractionResult.CONSUME;
    }

    private static FoldpagePairCoreBlockEntity findCore(Level level, BlockPos origin) {
        FoldpagePairCoreBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Searches 21 by 9 by 21 blocks around the tile, skipping unloaded chunks.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-CORE_SEARCH_RADIUS, -4, -CORE_SEARCH_RADIUS),
                origin.offset(CORE_SEARCH_RADIUS, 4, CORE_SEARCH_RADIUS))) {
            if (level.hasChunkAt(pos)
                    && level.getBlockState(pos).is(ModBlocks.FOLDPAGE_PAIR_CORE.get())
                    && level.getBlockEntity(pos) instanceof FoldpagePairCoreBlockEntity core
                    && core.ownsTile(origin)) {
                double distance = pos.distSqr(origin);
                // The strict comparison keeps the first core found when two are equally close.
                if (distance < nearestDistance) {
                    nearest = core;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }
}
