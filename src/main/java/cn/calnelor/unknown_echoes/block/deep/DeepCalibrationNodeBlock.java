/*
 * Implements a block that records, for each player, that a calibration was done at this node. The
 * record is a key built from the block's dimension, position and calibration kind. useWithoutItem
 * checks, in order, the dimension, deep-echo entry permission, completed hall routes, the ability
 * matching the block's calibration, and a nearby gravity core. It then stores the key through
 * EchoAbilityManager and syncs it to the client. Using a node that is already recorded only
 * replays the guidance particles. Both paths alert living VoidProphet bosses tied to a nearby
 * rechallenge altar. When an activation completes the core's calibrations, each node found around
 * the core draws a flow into it, followed by a burst and a sound.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DeepCalibrationNodeBlock extends Block {
    public static final MapCodec<DeepCalibrationNodeBlock> CODEC = simpleCodec(DeepCalibrationNodeBlock::new);
    /**
     * This state property selects the ability a player must hold, the particle type and the sound
     * pitch; new blocks default to WIND.
     */
    public static final EnumProperty<Calibration> CALIBRATION = EnumProperty.create("calibration", Calibration.class);

    /**
     * The shape is in pixel units: a column spanning 2 to 14 on both horizontal axes and 0 to 13
     * in height.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 13, 14);
    private static final String KEY_PREFIX = "deep_calibration:";

    public DeepCalibrationNodeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CALIBRATION, Calibration.WIND));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CALIBRATION);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // The client does no checks here; all validation and state change happen on the server
        // branch below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // A non-server player or a spectator consumes the use with no effect.
        if (!(player instanceof ServerPlayer sp) || sp.isSpectator()) return InteractionResult.CONSUME;
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            sp.displayClientMessage(Component.translatable("message.unknown_echoes.deep_calibration.wrong_dimension"), true);
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.canEnterDeepEchoes(sp)) {
            sp.displayClientMessage(Component.translatable("message.unknown_echoes.deep_calibration.need_entry"), true);
            return InteractionResult.CONSUME;
        }
        if (!DeepRouteNodeBlock.hasCompletedHall(sp)) {
            sp.displayClientMessage(Component.translatable("message.unknown_echoes.deep_calibration.need_routes"), true);
            return InteractionResult.CONSUME;
        }

        Calibration calibration = state.getValue(CALIBRATION);
        // The message key is built from the serialized name, so a TIDE node without its ability
        // shows "message.unknown_echoes.deep_calibration.missing_tide".
        if (!EchoAbilityManager.hasAbility(sp, calibration.ability)) {
            sp.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.deep_calibration.missing_" + calibration.getSerializedName()), true);
            return InteractionResult.CONSUME;
        }

        // A null result means no gravity core was found near this node, and nothing is stored.
        BlockPos corePos = GravityCoreAltarBlock.findCoreNear(level, pos);
        if (corePos == null) {
            sp.displayClientMessage(Component.translatable("message.unknown_echoes.deep_calibration.need_core"), true);
            return InteractionResult.CONSUME;
        }

        String key = mechanismKey(level, pos, calibration);
        // On a repeat use the prophets are still notified and the guidance is redrawn, but nothing
        // is stored and nothing is synced.
        if (EchoAbilityManager.hasActivatedMechanism(sp, key)) {
            notifyActiveProphets((ServerLevel) level, pos);
            drawGuidance((ServerLevel) level, pos, corePos, calibration);
            sp.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.deep_calibration.already_" + calibration.getSerializedName()), true);
            return InteractionResult.CONSUME;
        }
        // A false return from activateMechanism is reported to the player as a full progress
        // record.
        if (!EchoAbilityManager.activateMechanism(sp, key)) {
            sp.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }
        // The sync comes after the key is stored, so the client receives the new activation.
        EchoAbilityManager.syncToClient(sp);
        playFeedback((ServerLevel) level, pos, corePos, calibration, sp);
        notifyActiveProphets((ServerLevel) level, pos);
        return InteractionResult.CONSUME;
    }

    private static void notifyActiveProphets(ServerLevel level, BlockPos nodePos) {
        // The 32-block box limits the entity search. The filter then keeps prophets whose altar
        // lies within Manhattan distance 48 of the node: an altar offset by 20, 10, 15 gives 45
        // and counts, while one offset by 30, 0, 20 gives 50 and is skipped.
        AABB bounds = new AABB(nodePos).inflate(32.0D);
        for (VoidProphet prophet : level.getEntitiesOfClass(VoidProphet.class, bounds,
                boss -> boss.isAlive() && boss.deepRechallengeAltar() != null
                        && boss.deepRechallengeAltar().distManhattan(nodePos) <= 48)) {
            prophet.onCalibrationNodeActivated(level, nodePos);
        }
    }

    /**
     * This builds the same key as useWithoutItem, so the result is per player and per node
     * position.
     */
    public static boolean isActivated(ServerPlayer player, Level level, BlockPos pos, Calibration calibration) {
        return EchoAbilityManager.hasActivatedMechanism(player, mechanismKey(level, pos, calibration));
    }

    /**
     * For a TIDE node at 10, 64, -3, the key is "deep_calibration:", then the dimension's
     * location, then ":10,64,-3:tide".
     */
    public static String mechanismKey(Level level, BlockPos pos, Calibration calibration) {
        return KEY_PREFIX + level.dimension().location() + ":"
                + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ":" + calibration.getSerializedName();
    }

    private static void playFeedback(ServerLevel level, BlockPos pos, BlockPos corePos, Calibration calibration,
                                     ServerPlayer trigger) {
        // The same calibration-to-particle mapping appears in each of the three switches in this
        // class.
        SimpleParticleType particle = switch (calibration) {
            case WIND -> ParticleTypes.CLOUD;
            case TIDE -> ParticleTypes.SPLASH;
            case TRUE_SIGHT -> ParticleTypes.ENCHANT;
        };
        // This spawns 30 particles just above the block, spread 0.4, 0.5 and 0.4 on each axis,
        // with speed 0.04.
        level.sendParticles(particle, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                30, 0.4, 0.5, 0.4, 0.04);
        level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS,
                0.9f, calibration.pitch);
        drawGuidance(level, pos, corePos, calibration);

        // The check runs after the key has been stored, so this node counts toward completion;
        // until every calibration is done, the player gets only the single-node guidance.
        if (!GravityCoreAltarBlock.hasCompletedCalibrations(trigger, level, corePos)) return;
        // Core flows end 0.65 above the core's center, while node points start 0.45 above each
        // node's center, matching drawGuidance.
        Vec3 core = Vec3.atCenterOf(corePos).add(0.0, 0.65D, 0.0);
        for (BlockPos nodePos : GravityCoreAltarBlock.findCalibrationNodes(level, corePos)) {
            BlockState nodeState = level.getBlockState(nodePos);
            // Each node around the core uses its own calibration's particle, not the one just
            // activated.
            Calibration nodeCalibration = nodeState.getValue(CALIBRATION);
            SimpleParticleType nodeParticle = switch (nodeCalibration) {
                case WIND -> ParticleTypes.CLOUD;
                case TIDE -> ParticleTypes.SPLASH;
                case TRUE_SIGHT -> ParticleTypes.ENCHANT;
            };
            Vec3 center = Vec3.atCenterOf(nodePos).add(0.0, 0.45D, 0.0);
            BossFx.guidanceMarker(level, center, nodeParticle);
            BossFx.guidanceFlow(level, center, core, ParticleTypes.GLOW, nodeParticle, level.getGameTime());
        }
        BossFx.impactBurst(level, core, ParticleTypes.END_ROD);
        level.playSound(null, corePos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.35f, 1.15f);
    }

    /** Draws a marker at the node and a particle flow from the node to the core. */
    private static void drawGuidance(ServerLevel level, BlockPos pos, BlockPos corePos, Calibration calibration) {
        SimpleParticleType particle = switch (calibration) {
            case WIND -> ParticleTypes.CLOUD;
            case TIDE -> ParticleTypes.SPLASH;
            case TRUE_SIGHT -> ParticleTypes.ENCHANT;
        };
        Vec3 source = Vec3.atCenterOf(pos).add(0.0, 0.45D, 0.0);
        Vec3 core = Vec3.atCenterOf(corePos).add(0.0, 0.65D, 0.0);
        BossFx.guidanceMarker(level, source, particle);
        BossFx.guidanceFlow(level, source, core, ParticleTypes.GLOW, particle, level.getGameTime());
    }

    /**
     * Each constant pairs a serialized name, the ability required to use the node, and the pitch
     * of its charge sound.
     */
    public enum Calibration implements StringRepresentable {
        WIND("wind", EchoAbilityType.WIND_ECHO, 1.25f),
        TIDE("tide", EchoAbilityType.TIDE_ECHO, 0.9f),
        TRUE_SIGHT("true_sight", EchoAbilityType.TRUE_SIGHT_ECHO, 1.5f);

        private final String name;
        private final EchoAbilityType ability;
        private final float pitch;

        Calibration(String name, EchoAbilityType ability, float pitch) {
            this.name = name;
            this.ability = ability;
            this.pitch = pitch;
        }

        @Override
        public String getSerializedName() {
            // This name is used in the block state, in mechanism keys and in the message keys, so
            // changing it breaks keys that are already stored.
            return name;
        }
    }
}
