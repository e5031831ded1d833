/*
 * Keeps a gravity field's on/off state in ACTIVE and toggles it through
 * GravityFieldCoreBlockEntity when a player uses the block. A server-only ticker runs the block
 * entity's serverTick, then compares the state from before the tick with the state after it.
 * Switching off by hand, or an ACTIVE that goes from true to false during a tick, calls
 * notifyDeactivated. That hands the core's position to every living InvertedGatekeeper in range.
 * emitAnchorGuidance is a separate static helper that draws particles from the core to the space
 * anchors on its own layer.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.boss.InvertedGatekeeper;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The core of a gravity field. Using it starts the field (GravityFieldCoreBlockEntity runs it on
 * the server) or, while it runs, switches it off. Whenever the field goes off, by hand or when
 * its run ends, the Inverted Gatekeepers near it are told, so a boss bound to this core is
 * exposed.
 */
public class GravityFieldCoreBlock extends BaseEntityBlock {
    public static final MapCodec<GravityFieldCoreBlock> CODEC = simpleCodec(GravityFieldCoreBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty INVERTED = BooleanProperty.create("inverted");
    /** Gatekeepers this close to the core hear it go off; each checks that the core is its own. */
    private static final double NOTIFY_RANGE = 48.0D;
    /** The reach of a space-anchor array around its core. */
    private static final int ANCHOR_REACH = 5;

    public GravityFieldCoreBlock(Properties properties) {
        super(properties);
        // Both properties start false, so a newly placed core is off.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false).setValue(INVERTED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, INVERTED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GravityFieldCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // With no client ticker, all tick logic and notifications run on the server, which the
        // ServerLevel cast below relies on.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper gives null unless the type is GRAVITY_FIELD_CORE, so only that block
        // entity ticks here.
        return createTickerHelper(type, ModBlockEntities.GRAVITY_FIELD_CORE.get(), (tickLevel, pos, tickState, core) -> {
            GravityFieldCoreBlockEntity.serverTick(tickLevel, pos, tickState, core);
            // tickState is the state captured before serverTick, and the level read comes after
            // it. Example: ACTIVE true before and false after fires the notification once. Either
            // false before, or true after, fires nothing. A block replaced during the tick also
            // reads as inactive.
            if (tickState.getValue(ACTIVE) && !isActive(tickLevel.getBlockState(pos))) {
                notifyDeactivated((ServerLevel) tickLevel, pos);
            }
        });
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success; the toggle itself happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Without the expected block entity, the use is consumed and nothing toggles.
        if (!(level instanceof ServerLevel serverLevel) || !(level.getBlockEntity(pos) instanceof GravityFieldCoreBlockEntity core)) {
            return InteractionResult.CONSUME;
        }
        // The ticker only reports a switch-off that happens inside serverTick, so a switch-off by
        // hand has to notify here.
        if (state.getValue(ACTIVE)) {
            core.deactivate();
            notifyDeactivated(serverLevel, pos);
        } else {
            // Turning on notifies no gatekeeper.
            core.activate();
        }
        return InteractionResult.CONSUME;
    }

    /** Marks the core and draws the way from it to each space anchor of its array. */
    public static void emitAnchorGuidance(ServerLevel level, BlockPos corePos) {
        // Raised 0.6 above the block centre, 1.1 above its base, so the marker sits over the
        // block.
        Vec3 core = Vec3.atCenterOf(corePos).add(0.0D, 0.6D, 0.0D);
        BossFx.guidanceMarker(level, core, ParticleTypes.END_ROD);
        // Scans only the core's own Y level: with reach 5 that is 11 by 11, or 121 positions.
        for (BlockPos pos : BlockPos.betweenClosed(corePos.offset(-ANCHOR_REACH, 0, -ANCHOR_REACH), corePos.offset(ANCHOR_REACH, 0, ANCHOR_REACH))) {
            // hasChunkAt skips positions in unloaded chunks instead of reading them.
            if (level.hasChunkAt(pos) && level.getBlockState(pos).is(ModBlocks.SPACE_ANCHOR.get())) {
                // The game time is passed along so the flow can vary from tick to tick.
                BossFx.guidanceFlow(level, core, Vec3.atCenterOf(pos).add(0.0D, 0.5D, 0.0D), ParticleTypes.REVERSE_PORTAL,
                        ParticleTypes.END_ROD, level.getGameTime());
            }
        }
    }

    private static boolean isActive(BlockState state) {
        // hasProperty guards getValue, which would throw on a block state that lacks ACTIVE.
        return state.hasProperty(ACTIVE) && state.getValue(ACTIVE);
    }

    private static void notifyDeactivated(ServerLevel level, BlockPos pos) {
        // new AABB(pos) is the core's unit box; inflating it by 48 on every side gives a 97-block
        // cube, and only living gatekeepers in it are told.
        for (InvertedGatekeeper gatekeeper : level.getEntitiesOfClass(InvertedGatekeeper.class, new AABB(pos).inflate(NOTIFY_RANGE),
                LivingEntity::isAlive)) {
            gatekeeper.onGravityCoreDeactivated(level, pos);
        }
    }
}
