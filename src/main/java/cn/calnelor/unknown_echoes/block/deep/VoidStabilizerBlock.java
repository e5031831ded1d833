/*
 * A block that players right-click to either trigger a nearby Ash Scribe's extinguishing mechanism
 * or advance a per-player stabilizer puzzle tied to a nearby core altar. useWithoutItem runs a
 * fixed chain of gates: server side, non-spectator, the deep echoes dimension, a waiting Ash
 * Scribe, gravity permission, void route readiness and a core altar nearby. Progress lives in each
 * player's activated-mechanism record under a key built from dimension and position, so one block
 * can be active for one player and not another. New and repeat activations both notify living
 * bosses within 36 blocks and draw particle guidance toward the altar.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.entity.boss.AshScribe;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VoidStabilizerBlock extends Block {
    public static final MapCodec<VoidStabilizerBlock> CODEC = simpleCodec(VoidStabilizerBlock::new);
    private static final String KEY_PREFIX = "deep_void_stabilizer:";
    /**
     * Compared with >=, so four or more activated stabilizers nearby still count as solved.
     */
    private static final int REQUIRED_STABILIZERS = 3;
    /**
     * Block.box works in sixteenths of a block: a 12x4x12 base plate with a centred 6x11x6 pillar
     * on top, returned as the outline by getShape.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2.0D, 0.0D, 2.0D, 14.0D, 4.0D, 14.0D),
            Block.box(5.0D, 4.0D, 5.0D, 11.0D, 15.0D, 11.0D)
    );

    public VoidStabilizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // The client only returns SUCCESS so the hand swings. All checks and state changes happen
        // in the server call.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.CONSUME;
        }

        if (serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }

        // Outside the deep echoes dimension the use is rejected and logged as a "locked" failure.
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_stabilizer.wrong_dimension");
            EchoAbilityManager.recordFailure(serverPlayer, EchoAbilityType.VOID_ECHO, "locked");
            return InteractionResult.CONSUME;
        }

        // A nearby Ash Scribe waiting for its extinguishing mechanism takes priority over the stabilizer puzzle
        Optional<AshScribe> ashScribe = serverLevel.getEntitiesOfClass(AshScribe.class, new AABB(pos).inflate(36.0D),
                        entity -> entity.isAlive() && entity.isAwaitingExtinguishingMechanism())
                .stream()
                .findFirst();
        // This branch needs only void echo permission. It skips the gravity, route and altar
        // checks, records no stabilizer key and logs no failure on rejection. The search box is
        // the block's 1x1x1 box grown by 36 on every side, so it is a 73-block cube.
        if (ashScribe.isPresent()) {
            if (!EchoPermission.canUseEchoMechanism(serverPlayer, EchoAbilityType.VOID_ECHO)) {
                reject(serverPlayer, level, pos, "message.unknown_echoes.void_stabilizer.need_void");
                return InteractionResult.CONSUME;
            }
            ashScribe.get().onExtinguishingMechanismActivated(serverLevel, pos);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.ash_scribe.mechanism"), true);
            return InteractionResult.CONSUME;
        }

        // Gravity permission is checked before route readiness, and each records its own failure
        // reason, so the first missing requirement is the one reported.
        if (!EchoPermission.canUseGravityMechanism(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_stabilizer.need_gravity");
            EchoAbilityManager.recordFailure(serverPlayer, EchoAbilityType.VOID_ECHO, "space_anchor_locked");
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.hasVoidRouteReady(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_stabilizer.need_anchor_array");
            EchoAbilityManager.recordFailure(serverPlayer, EchoAbilityType.VOID_ECHO, "void_stabilizer_locked");
            return InteractionResult.CONSUME;
        }

        // Without a core altar nearby the use fails without logging a failure. The found position
        // is later the endpoint of the guidance particles.
        BlockPos corePos = VoidCoreAltarBlock.findCoreNear(level, pos);
        if (corePos == null) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_stabilizer.locked");
            return InteractionResult.CONSUME;
        }

        // For a block at (10, 64, -3) the key is the prefix, the dimension's location, then
        // ":10,64,-3".
        String key = mechanismKey(level, pos);
        // A repeat use on an already recorded block adds nothing to the record and does not sync.
        // It only re-notifies bosses, replays guidance and shows the current count against the
        // required three.
        if (EchoAbilityManager.hasActivatedMechanism(serverPlayer, key)) {
            notifyActiveBosses(serverLevel, pos);
            int count = countActivatedNearby(serverPlayer, level, pos);
            playGuidance(serverLevel, pos, corePos, count >= REQUIRED_STABILIZERS);
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.void_stabilizer.already",
                    count,
                    REQUIRED_STABILIZERS
            ), true);
            return InteractionResult.CONSUME;
        }

        // A false return is shown as a full progress record, and the use ends with no effects.
        if (!EchoAbilityManager.activateMechanism(serverPlayer, key)) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }

        int count = countActivatedNearby(serverPlayer, level, pos);
        // Synced only after the new key is stored, so the client receives the updated record.
        EchoAbilityManager.syncToClient(serverPlayer);
        boolean solved = count >= REQUIRED_STABILIZERS;
        // When solved, 72 sculk soul particles; otherwise 32 reverse portal particles. Both spread
        // 0.5/0.8/0.5 around a point one block above the block's centre, at speed 0.08.
        serverLevel.sendParticles(
                solved ? ParticleTypes.SCULK_SOUL : ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.5,
                pos.getY() + 1.0,
                pos.getZ() + 0.5,
                solved ? 72 : 32,
                0.5,
                0.8,
                0.5,
                0.08
        );
        // A null player sends the sound to everyone nearby, including the user.
        level.playSound(null, pos, solved ? SoundEvents.END_PORTAL_SPAWN : SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, solved ? 1.25F : 0.9F, solved ? 1.1F : 0.7F);
        playGuidance(serverLevel, pos, corePos, solved);
        notifyActiveBosses(serverLevel, pos);
        serverPlayer.displayClientMessage(solved
                ? Component.translatable("message.unknown_echoes.void_stabilizer.completed")
                : Component.translatable("message.unknown_echoes.void_stabilizer.activated", count, REQUIRED_STABILIZERS), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Unlike the check in useWithoutItem, every living Ash Scribe in the 73-block cube is called
     * here, whether or not it is awaiting the mechanism.
     */
    private static void notifyActiveBosses(ServerLevel level, BlockPos stabilizerPos) {
        AABB bossArea = new AABB(stabilizerPos).inflate(36.0D);
        for (RiftWarden warden : level.getEntitiesOfClass(RiftWarden.class, bossArea, entity -> entity.isAlive())) {
            warden.onStabilizerActivated(level, stabilizerPos);
        }
        for (AshScribe scribe : level.getEntitiesOfClass(AshScribe.class, bossArea, entity -> entity.isAlive())) {
            scribe.onExtinguishingMechanismActivated(level, stabilizerPos);
        }
    }

    /**
     * The flow always runs from just above this block to 0.65 above the altar centre. Only in the
     * altar stage does it also run from each stabilizer around the core, ending in a burst at the
     * altar.
     */
    private static void playGuidance(ServerLevel level, BlockPos stabilizerPos, BlockPos corePos, boolean altarStage) {
        Vec3 target = Vec3.atCenterOf(corePos).add(0.0D, 0.65D, 0.0D);
        Vec3 current = Vec3.atCenterOf(stabilizerPos).add(0.0D, 0.55D, 0.0D);
        BossFx.guidanceMarker(level, current, ParticleTypes.SCULK_SOUL);
        // The current game time is passed so the flow effect can vary from tick to tick.
        BossFx.guidanceFlow(level, current, target, ParticleTypes.PORTAL, ParticleTypes.ELECTRIC_SPARK, level.getGameTime());
        if (!altarStage) {
            return;
        }
        for (BlockPos stabilizer : VoidCoreAltarBlock.findStabilizerPositions(level, corePos)) {
            Vec3 stabilizerTarget = Vec3.atCenterOf(stabilizer).add(0.0D, 0.55D, 0.0D);
            BossFx.guidanceMarker(level, stabilizerTarget, ParticleTypes.SCULK_SOUL);
            BossFx.guidanceFlow(level, stabilizerTarget, target, ParticleTypes.PORTAL, ParticleTypes.ELECTRIC_SPARK, level.getGameTime());
        }
        BossFx.impactBurst(level, target, ParticleTypes.REVERSE_PORTAL);
    }

    /**
     * Checks the same key that useWithoutItem records, so callers see exactly the per-player state
     * this block writes.
     */
    public static boolean isActivated(ServerPlayer player, Level level, BlockPos pos) {
        return EchoAbilityManager.hasActivatedMechanism(player, mechanismKey(level, pos));
    }

    /**
     * Including the dimension keeps blocks at identical coordinates in different dimensions apart.
     */
    public static String mechanismKey(Level level, BlockPos pos) {
        return KEY_PREFIX + level.dimension().location() + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static int countActivatedNearby(ServerPlayer player, Level level, BlockPos center) {
        return VoidCoreAltarBlock.countActivatedStabilizersNear(player, level, center);
    }

    /**
     * Plays a low-pitched amethyst resonance (volume 0.8, pitch 0.45) and shows the message on the
     * action bar, since displayClientMessage is called with true.
     */
    private static void reject(ServerPlayer player, Level level, BlockPos pos, String translationKey) {
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 0.45F);
        player.displayClientMessage(Component.translatable(translationKey), true);
    }
}
