/*
 * Defines a right-clickable anchor block. Players activate a triangle of three of these in the
 * deep echoes dimension to unlock a void route. Each click is stored per player under a key made
 * from the dimension and position. The block counts the player's activated anchors in the matching
 * triangle, in any of four rotations, to decide whether this click completes the set. The click
 * that completes the set records the route flag in the same call and awards the advancement.
 * findArrayAnchorsNear lets a gravity field core find the three anchors that surround it.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.advancement.ModAdvancements;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpaceAnchorBlock extends Block {
    public static final MapCodec<SpaceAnchorBlock> CODEC = simpleCodec(SpaceAnchorBlock::new);
    private static final String KEY_PREFIX = "deep_space_anchor:";
    /**
     * The triangle as seen from one anchor: the other two sit 9 blocks along z and 5 to either
     * side. CORE_RELATIVE_OFFSETS is the same triangle measured from the core, which sits 5 blocks
     * from the first anchor, so every pair of offsets differs by the same amounts.
     */
    private static final int[][] ANCHOR_OFFSETS = new int[][]{{0, 0}, {-5, 9}, {5, 9}};
    private static final int[][] CORE_RELATIVE_OFFSETS = new int[][]{{0, -5}, {-5, 4}, {5, 4}};
    private static final int REQUIRED_ANCHORS = 3;
    /**
     * Shape in pixel units: a 10x4x10 base with a 6x12x6 pillar centred on top of it.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3.0D, 0.0D, 3.0D, 13.0D, 4.0D, 13.0D),
            Block.box(5.0D, 4.0D, 5.0D, 11.0D, 16.0D, 11.0D)
    );

    public SpaceAnchorBlock(BlockBehaviour.Properties properties) {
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
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success so the hand swings. All checks and recording run on the
        // server, which always returns CONSUME.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        // Outside the deep echoes dimension, or without permission for the gravity mechanism, the
        // click only plays a low resonate sound, shows the locked message and records a failure
        // for the gravity echo ability.
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES) || !EchoPermission.canUseGravityMechanism(serverPlayer)) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 0.45F);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.space_anchor.locked"), true);
            EchoAbilityManager.recordFailure(serverPlayer, EchoAbilityType.GRAVITY_ECHO, "space_anchor_locked");
            return InteractionResult.CONSUME;
        }
        // Once the void route is ready, further clicks on any anchor just repeat the completed
        // message.
        if (EchoPermission.hasVoidRouteReady(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.space_anchor.completed"), true);
            return InteractionResult.CONSUME;
        }
        String key = mechanismKey(level, pos);
        // The same player cannot count the same anchor twice.
        if (EchoAbilityManager.hasActivatedMechanism(serverPlayer, key)) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.space_anchor.already"), true);
            return InteractionResult.CONSUME;
        }

        // This count is taken before the clicked anchor is recorded, so it counts only the other
        // anchors. With two others already active it returns 2 and 2 + 1 reaches 3. With one or
        // none it returns 1, because that is its lowest possible result, and the click does not
        // complete the set.
        int activatedBefore = countActivatedNearby(serverPlayer, level, pos);
        boolean completes = activatedBefore + 1 >= REQUIRED_ANCHORS;
        // The completing click records the anchor key and the route flag through the multi-key
        // call. A false result from either recording call means the player's progress store
        // refused it.
        boolean recorded = completes
                ? EchoAbilityManager.activateMechanisms(serverPlayer, key, "deep:void_route_ready")
                : EchoAbilityManager.activateMechanism(serverPlayer, key);
        if (!recorded) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }

        // Counted again after recording so the message includes this anchor. For example, a second
        // anchor beside one active anchor shows 2 of 3.
        int activated = countActivatedNearby(serverPlayer, level, pos);
        EchoAbilityManager.syncToClient(serverPlayer);
        if (completes) {
            ModAdvancements.award(serverPlayer, "space_anchors");
        }
        playFeedback(serverLevel, pos, completes);
        Component message = completes
                ? Component.translatable("message.unknown_echoes.space_anchor.completed")
                : Component.translatable("message.unknown_echoes.space_anchor.activated", activated, REQUIRED_ANCHORS);
        serverPlayer.displayClientMessage(message, true);
        return InteractionResult.CONSUME;
    }

    /**
     * Gives a key such as deep_space_anchor:<dimension id>:10,64,-3. The dimension is part of the
     * key, so anchors with equal coordinates in different dimensions are kept apart.
     */
    public static String mechanismKey(Level level, BlockPos pos) {
        return KEY_PREFIX + level.dimension().location() + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    public static List<BlockPos> findArrayAnchorsNear(Level level, BlockPos corePos) {
        // Tries the four 90-degree orientations of the triangle around the core. It returns the
        // first orientation in which all three spots hold anchors, or an empty list when none
        // does.
        for (int rotation = 0; rotation < 4; rotation++) {
            List<BlockPos> anchors = new ArrayList<>(REQUIRED_ANCHORS);
            for (int[] offset : CORE_RELATIVE_OFFSETS) {
                int x = offset[0];
                int z = offset[1];
                // Rotate the offset by 90 degrees per step around the Y axis.
                for (int i = 0; i < rotation; i++) {
                    // Each step turns (x, z) into (-z, x). For example, (-5, 4) becomes (-4, -5)
                    // after one step.
                    int nextX = -z;
                    z = x;
                    x = nextX;
                }
                BlockPos candidate = corePos.offset(x, 0, z);
                // Unloaded chunks count as missing, so the search never forces a chunk to load.
                if (level.hasChunkAt(candidate) && level.getBlockState(candidate).getBlock() instanceof SpaceAnchorBlock) {
                    anchors.add(candidate);
                }
            }
            if (anchors.size() == REQUIRED_ANCHORS) {
                return anchors;
            }
        }
        return List.of();
    }

    private static int countActivatedNearby(ServerPlayer player, Level level, BlockPos center) {
        // The search tries every rotation and treats each of the three triangle corners in turn as
        // the clicked anchor. It keeps the largest count of loaded anchor blocks that this player
        // has activated, starting from 1 and never going below it.
        int best = 1;
        for (int rotation = 0; rotation < 4; rotation++) {
            for (int[] origin : ANCHOR_OFFSETS) {
                int count = 0;
                for (int[] offset : ANCHOR_OFFSETS) {
                    // Moves the layout so the corner chosen as origin lands on the clicked block,
                    // then rotates it the same way as findArrayAnchorsNear.
                    int x = offset[0] - origin[0];
                    int z = offset[1] - origin[1];
                    for (int i = 0; i < rotation; i++) {
                        int nextX = -z;
                        z = x;
                        x = nextX;
                    }
                    BlockPos pos = center.offset(x, 0, z);
                    if (level.hasChunkAt(pos)
                            && level.getBlockState(pos).getBlock() instanceof SpaceAnchorBlock
                            && EchoAbilityManager.hasActivatedMechanism(player, mechanismKey(level, pos))) {
                        count++;
                    }
                }
                best = Math.max(best, count);
            }
        }
        return best;
    }

    /**
     * Completion uses 60 soul particles and the set-spawn sound, and a single activation uses 28
     * reverse-portal particles and the charge sound.
     */
    private static void playFeedback(ServerLevel level, BlockPos pos, boolean complete) {
        level.sendParticles(
                complete ? ParticleTypes.SCULK_SOUL : ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.5D,
                pos.getY() + 1.0D,
                pos.getZ() + 0.5D,
                complete ? 60 : 28,
                0.45D,
                0.7D,
                0.45D,
                0.06D
        );
        level.playSound(null, pos, complete ? SoundEvents.RESPAWN_ANCHOR_SET_SPAWN : SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, complete ? 1.25F : 0.9F, complete ? 0.75F : 1.15F);
    }
}
