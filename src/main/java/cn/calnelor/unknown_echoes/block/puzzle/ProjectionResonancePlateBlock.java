/*
 * A server-side floor plate turns active and emits full redstone power while a living echo
 * projection stands on it, opening nearby resonance doors and iron doors. entityInside handles the
 * first contact and starts a tick chain. Each tick rechecks for a projection and reschedules while
 * one remains; otherwise it deactivates and closes doors. Closing leaves a door open if it still
 * has a redstone signal or lies inside the door box of another active plate, found by a wider
 * scan. Removing an active plate closes its doors under the same rules.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A floor plate that follows whether an echo projection is standing on it.
 */
public final class ProjectionResonancePlateBlock extends Block {
    public static final MapCodec<ProjectionResonancePlateBlock> CODEC = simpleCodec(ProjectionResonancePlateBlock::new);
    /**
     * The only state property; it sets the signal strength and decides whether a scheduled tick
     * does anything.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Doors are searched in a box of 17 by 7 by 17 blocks centred on the plate, from this value
     * and DOOR_VERTICAL_RADIUS.
     */
    public static final int DOOR_RADIUS = 8;
    /**
     * Game ticks between presence checks once the plate is active.
     */
    public static final int RECHECK_TICKS = 10;

    private static final int DOOR_VERTICAL_RADIUS = 3;

    /**
     * A slab 3 pixels high, inset one pixel on each side, used for both the outline and collision.
     */
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 3.0, 15.0);

    public ProjectionResonancePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only the server reacts, and only to projections; other entities on the plate change
        // nothing.
        if (level.isClientSide || !(entity instanceof EchoProjectionEntity)) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        // Acts only on the inactive-to-active change, so an entity staying inside does not replay
        // the particles, sound and door pass every tick.
        if (!state.getValue(ACTIVE)) {
            serverLevel.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
            setNearbyResonanceDoors(serverLevel, pos, true);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5,
                    18, 0.42, 0.12, 0.42, 0.025);
            serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.9F, 1.45F);
            // Starts the recheck chain; without it nothing would ever switch the plate off.
            serverLevel.scheduleTick(pos, this, RECHECK_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) {
            return;
        }

        // The unit block box grown by 0.25 sideways and 0.5 up and down, so a projection on the
        // low plate or just over its edge still counts; dead projections are filtered out.
        boolean projectionPresent = !level.getEntitiesOfClass(
                EchoProjectionEntity.class,
                new AABB(pos).inflate(0.25, 0.5, 0.25),
                Entity::isAlive).isEmpty();
        if (projectionPresent) {
            level.scheduleTick(pos, this, RECHECK_TICKS);
            return;
        }

        // Deactivating first drops this plate's own power to 0, so hasNeighborSignal at a door
        // beside the plate does not keep that door open while closing.
        level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
        setNearbyResonanceDoors(level, pos, false);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
                8, 0.28, 0.08, 0.28, 0.015);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 0.55F, 0.65F);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.projection_resonance_plate.hint"), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strength 15 on every side while active, 0 otherwise.
        return state.getValue(ACTIVE) ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block is replaced by a different block, not when only ACTIVE changes,
        // and only if it was active.
        if (!state.is(newState.getBlock()) && state.getValue(ACTIVE) && level instanceof ServerLevel serverLevel) {
            setNearbyResonanceDoors(serverLevel, pos, false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static void setNearbyResonanceDoors(ServerLevel level, BlockPos origin, boolean open) {
        // Opening needs no other controllers; closing scans for them once and reuses the list for
        // every door in the box.
        List<BlockPos> otherControllers = open ? List.of() : findOtherActiveControllers(level, origin);

        for (BlockPos cursor : BlockPos.betweenClosed(
                origin.offset(-DOOR_RADIUS, -DOOR_VERTICAL_RADIUS, -DOOR_RADIUS),
                origin.offset(DOOR_RADIUS, DOOR_VERTICAL_RADIUS, DOOR_RADIUS))) {
            // Positions in unloaded chunks are skipped.
            if (!level.hasChunkAt(cursor)) {
                continue;
            }

            BlockState state = level.getBlockState(cursor);
            if (state.is(ModBlocks.PROJECTION_RESONANCE_DOOR.get())) {
                // Redstone or another active plate remains authoritative while closing.
                if (!open && (level.hasNeighborSignal(cursor)
                        || isControlledByAnotherPlate(cursor, otherControllers))) {
                    continue;
                }
                setDoorState(level, cursor, open);
                continue;
            }

            // Iron doors are handled from their lower half and both halves set together; the scan
            // also reaches the upper half, but that fails the LOWER check, so each door is handled
            // once.
            if (state.is(Blocks.IRON_DOOR)
                    && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) {
                BlockPos upperPos = cursor.above();
                // Either half of an iron door can be the one receiving redstone, so both are
                // checked.
                if (!open && (level.hasNeighborSignal(cursor)
                        || level.hasNeighborSignal(upperPos)
                        || isControlledByAnotherPlate(cursor, otherControllers))) {
                    continue;
                }
                setDoorState(level, cursor, open);
                setDoorState(level, upperPos, open);
            }
        }
    }

    /**
     * Searches 16 blocks sideways and 6 vertically, twice the door radii: a door within 8 of this
     * plate and within 8 of another plate puts the two plates at most 16 apart, and 3 plus 3
     * vertically. The plate itself is left out, and immutable() is needed because betweenClosed
     * reuses one mutable cursor.
     */
    private static List<BlockPos> findOtherActiveControllers(ServerLevel level, BlockPos origin) {
        List<BlockPos> controllers = new ArrayList<>();
        for (BlockPos cursor : BlockPos.betweenClosed(origin.offset(-16, -6, -16), origin.offset(16, 6, 16))) {
            if (cursor.equals(origin) || !level.hasChunkAt(cursor)) {
                continue;
            }
            BlockState state = level.getBlockState(cursor);
            if (state.getBlock() instanceof ProjectionResonancePlateBlock && state.getValue(ACTIVE)) {
                controllers.add(cursor.immutable());
            }
        }
        return controllers;
    }

    /**
     * True if the door lies in the same box a controller would open; a controller at (10,64,0)
     * covers a door at (3,66,0) since dx is 7 and dy is 2.
     */
    private static boolean isControlledByAnotherPlate(BlockPos doorPos, List<BlockPos> controllers) {
        for (BlockPos controller : controllers) {
            if (Math.abs(controller.getX() - doorPos.getX()) <= DOOR_RADIUS
                    && Math.abs(controller.getY() - doorPos.getY()) <= DOOR_VERTICAL_RADIUS
                    && Math.abs(controller.getZ() - doorPos.getZ()) <= DOOR_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes only when OPEN differs, so doors already in the wanted state get no extra block
     * update; a resonance door returns before the iron door check.
     */
    private static void setDoorState(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        if (state.is(ModBlocks.PROJECTION_RESONANCE_DOOR.get())
                && state.getValue(ProjectionResonanceDoorBlock.OPEN) != open) {
            level.setBlock(pos, state.setValue(ProjectionResonanceDoorBlock.OPEN, open), Block.UPDATE_ALL);
            return;
        }

        if (state.is(Blocks.IRON_DOOR) && state.getValue(BlockStateProperties.OPEN) != open) {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), Block.UPDATE_ALL);
        }
    }
}
