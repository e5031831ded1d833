/*
 * Mini-boss spawner block with no state of its own: the boss type, active boss and cooldown all
 * live in the MiniBossSpawnerBlockEntity it creates for each placed block, so the codec can
 * rebuild the block from its properties alone. Its ticker, made only on the server, routes each
 * tick to MiniBossSpawnerBlockEntity.serverTick, which does the summoning.
 */
package cn.calnelor.unknown_echoes.block.boss;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block of a mini-boss spawner: it keeps a MiniBossSpawnerBlockEntity, ticked on the server.
 */
public class MiniBossSpawnerBlock extends BaseEntityBlock {
    public static final MapCodec<MiniBossSpawnerBlock> CODEC = simpleCodec(MiniBossSpawnerBlock::new);

    public MiniBossSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Draws the block from its model; BaseEntityBlock would otherwise leave it invisible.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MiniBossSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper gives a ticker only when the asked type is MINIBOSS_SPAWNER, so
        // serverTick never runs for another block entity type, and clients get none.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlockEntities.MINIBOSS_SPAWNER.get(), MiniBossSpawnerBlockEntity::serverTick);
    }
}
