/*
 * Defines a full-block wall with an OPEN state; while OPEN is true both its outline and collision
 * shapes are empty, so entities pass through it and the cursor cannot select it. Nothing in this
 * block changes OPEN itself.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A solid wall block whose outline and collision shapes vanish while OPEN is
 * true, letting players walk through it.
 */
public final class ProjectionResonanceDoorBlock extends Block {
    public static final MapCodec<ProjectionResonanceDoorBlock> CODEC =
            simpleCodec(ProjectionResonanceDoorBlock::new);
    /**
     * Reuses the standard open property instead of a custom one.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    private static final VoxelShape CLOSED_SHAPE = Shapes.block();
    private static final VoxelShape OPEN_SHAPE = Shapes.empty();

    public ProjectionResonanceDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start closed, that is, solid.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline shape; when it is empty the block cannot be targeted by aiming at it.
        return state.getValue(OPEN) ? OPEN_SHAPE : CLOSED_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        // Collision is asked for separately from the outline, so both need the same check for an
        // open door to be both unselectable and passable.
        return state.getValue(OPEN) ? OPEN_SHAPE : CLOSED_SHAPE;
    }
}
