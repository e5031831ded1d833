/*
 * A puzzle core block whose block entity comes from the factory given at construction, so one
 * block class can back several puzzle kinds. Its only state is ACTIVE. Using it does something
 * only when its block entity is an unsolved ChimeEchoCoreBlockEntity. Only the CHIME_ECHO_CORE
 * type gets a server ticker.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The block of a puzzle core; its block entity holds the puzzle. ACTIVE is set once the puzzle is
 * solved. Using a chime echo core that is not solved plays its demo; the server ticks it.
 */
public class PuzzleCoreBlock extends BaseEntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> factory;
    private final MapCodec<PuzzleCoreBlock> codec;

    public PuzzleCoreBlock(Properties properties, BlockEntityType.BlockEntitySupplier<? extends BlockEntity> factory) {
        super(properties);
        this.factory = factory;
        // The codec closes over the same factory, so a block rebuilt from it makes the same kind
        // of block entity.
        this.codec = simpleCodec(copy -> new PuzzleCoreBlock(copy, factory));
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<PuzzleCoreBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.factory.create(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Other puzzle kinds and solved cores return PASS, which leaves the interaction to other
        // handling.
        if (!(level.getBlockEntity(pos) instanceof ChimeEchoCoreBlockEntity chime) || state.getValue(ACTIVE)) {
            return InteractionResult.PASS;
        }
        // The demo starts only on the server, and only for a ServerPlayer.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            chime.startDemo(serverPlayer);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null for any other block entity type, so no other puzzle kind
        // ticks through this block.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.CHIME_ECHO_CORE.get(),
                (tickLevel, pos, tickState, chime) -> chime.serverTick(tickLevel));
    }
}
