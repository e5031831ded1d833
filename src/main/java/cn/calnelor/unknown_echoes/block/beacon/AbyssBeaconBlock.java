/*
 * Runs a per-player, per-position calibration of this block in the echo realm: wind, then tide,
 * then true sight, each recorded as an activated-mechanism key through EchoAbilityManager. Once
 * the ":complete" key exists, using the block enters the deep-echo dimension, and inside that
 * dimension it sends players back instead. Each successful stage puts a cooldown on the beacon
 * item, which blocks the next use until it expires. Effect frames go into a static list that the
 * server tick handler drains by tick number. isCalibratedFor and hasCompletedAtStructureCenter
 * read the same key format that calibrationKey builds.
 */
package cn.calnelor.unknown_echoes.block.beacon;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.journal.EchoCompletionManager;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 深渊信标。依次校准：
 * 回声风能定风，回声水能定潮，真视能启航；校准完成后可进入深层回声。
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public class AbyssBeaconBlock extends Block {
    /**
     * Built from the constructor alone, so the block carries no serialized properties beyond its
     * Properties.
     */
    public static final MapCodec<AbyssBeaconBlock> CODEC = simpleCodec(AbyssBeaconBlock::new);
    /**
     * Three stacked boxes in sixteenths of a block: a 14x4x14 base, an 8x4x8 middle and a 4x8x4
     * column reaching full height. getShape returns this for every state.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D),
            Block.box(4.0D, 4.0D, 4.0D, 12.0D, 8.0D, 12.0D),
            Block.box(6.0D, 8.0D, 6.0D, 10.0D, 16.0D, 10.0D)
    );
    /**
     * Starts every calibration key, whose full form is prefix, dimension id, ":", then "x,y,z",
     * then ":" and the stage name; hasCompletedAtStructureCenter depends on this exact layout.
     */
    private static final String CALIBRATION_PREFIX = "abyss_beacon:";
    /**
     * Set after every successful stage, so one click advances at most one stage (24 ticks is 1.2
     * seconds at 20 ticks per second).
     */
    private static final int STAGE_COOLDOWN_TICKS = 24;
    /**
     * Applied after the 24-tick stage cooldown that playStageFeedback sets during the true-sight
     * step, covering the roughly 60-tick activation effect.
     */
    private static final int ACTIVATION_COOLDOWN_TICKS = 62;
    /** Effect frames waiting for the server tick each names; the server's own queue runs a task at once. */
    private static final List<TickTask> PENDING_FRAMES = new ArrayList<>();

    public AbyssBeaconBlock(Properties properties) {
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

    /**
     * The client only reports success; the server runs the checks in a fixed order: dimension,
     * mainline permission, cooldown, completion, then the next missing stage.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                              BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Fake or spectating players get a consumed interaction with no effect.
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        // Checked before the realm check so that any abyss beacon inside the deep echoes acts as a
        // way back.
        if (level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            DeepEchoTeleporter.returnToEchoRealm(serverPlayer, pos);
            return InteractionResult.CONSUME;
        }
        if (!level.dimension().equals(EchoBeaconBlock.ECHO_REALM)) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.abyss_beacon.wrong_realm"), true);
            return InteractionResult.CONSUME;
        }

        // Refreshed first so the permission check below reads the player's current mainline state.
        EchoCompletionManager.refreshMainlineCompletion(serverPlayer);
        if (!EchoPermission.canCalibrateAbyssBeacon(serverPlayer)) {
            fail(level, pos, serverPlayer, "message.unknown_echoes.abyss_beacon.mainline_required");
            return InteractionResult.CONSUME;
        }

        // Keyed by dimension and exact position, so each beacon has its own progress per player,
        // e.g. "abyss_beacon:<dimension>:10,64,-5".
        String baseKey = calibrationKey(level, pos);
        // The item cooldown works as a per-player lock on this interaction. It is read only after
        // the permission check, so players without permission see the permission message instead.
        if (serverPlayer.getCooldowns().isOnCooldown(ModItems.ABYSS_BEACON.get())) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.abyss_beacon.calibration_settling"), true);
            return InteractionResult.CONSUME;
        }

        // A completed beacon only teleports when canEnterDeepEchoes allows it; otherwise the click
        // is consumed silently.
        if (isStageComplete(serverPlayer, baseKey, "complete")) {
            if (EchoPermission.canEnterDeepEchoes(serverPlayer)) {
                DeepEchoTeleporter.enter(serverPlayer, pos);
            }
            return InteractionResult.CONSUME;
        }
        // Stages run in order. Each branch returns, so a player holding every ability still needs
        // one click per stage.
        if (!isStageComplete(serverPlayer, baseKey, "wind")) {
            calibrateStage(level, pos, serverPlayer, baseKey, "wind", EchoAbilityType.WIND_ECHO,
                    ParticleTypes.CLOUD, SoundEvents.AMETHYST_BLOCK_RESONATE);
            return InteractionResult.CONSUME;
        }
        if (!isStageComplete(serverPlayer, baseKey, "tide")) {
            calibrateStage(level, pos, serverPlayer, baseKey, "tide", EchoAbilityType.TIDE_ECHO,
                    ParticleTypes.SPLASH, SoundEvents.CONDUIT_ACTIVATE);
            return InteractionResult.CONSUME;
        }
        // True sight has no stage key of its own to check here; activateBeaconRoute writes both
        // the ":true_sight" and ":complete" keys, and a false result is reported as a full
        // progress record.
        if (!EchoAbilityManager.hasAbility(serverPlayer, EchoAbilityType.TRUE_SIGHT_ECHO)) {
            fail(level, pos, serverPlayer, "message.unknown_echoes.abyss_beacon.need_true_sight");
            return InteractionResult.CONSUME;
        }
        if (!EchoAbilityManager.activateBeaconRoute(serverPlayer, EchoPermission.ABYSS_BEACON_ID,
                EchoPermission.DEEP_ECHOES_ID, baseKey + ":true_sight", baseKey + ":complete")) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }

        // The normal stage feedback (cooldown, sound, spiral) plays first, then the larger
        // activation effect on top of it.
        playStageFeedback(level, pos, serverPlayer, EchoAbilityType.TRUE_SIGHT_ECHO,
                ParticleTypes.ENCHANT, SoundEvents.BEACON_ACTIVATE);
        serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.abyss_beacon.calibrated_true_sight"), true);
        if (level instanceof ServerLevel serverLevel) {
            playActivationFx(serverLevel, pos);
        }
        serverPlayer.getCooldowns().addCooldown(ModItems.ABYSS_BEACON.get(), ACTIVATION_COOLDOWN_TICKS);
        return InteractionResult.CONSUME;
    }

    /**
     * Fails with the "need_" message for the stage (e.g. "need_wind") when the ability is missing,
     * or with the full-record message when the key can't be stored. Syncing happens only after a
     * stored key, so the client sees the new mechanism.
     */
    private static boolean calibrateStage(Level level, BlockPos pos, ServerPlayer player,
                                          String baseKey, String stage, EchoAbilityType requiredAbility,
                                          ParticleOptions particle, SoundEvent sound) {
        if (!EchoAbilityManager.hasAbility(player, requiredAbility)) {
            fail(level, pos, player, "message.unknown_echoes.abyss_beacon.need_" + stage);
            return false;
        }
        if (!EchoAbilityManager.activateMechanism(player, baseKey + ":" + stage)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return false;
        }
        EchoAbilityManager.syncToClient(player);
        playStageFeedback(level, pos, player, requiredAbility, particle, sound);
        return true;
    }

    /**
     * Every successful stage passes through here, so each one gets the cooldown, the sound for all
     * nearby players and the spiral effect.
     */
    private static void playStageFeedback(Level level, BlockPos pos, ServerPlayer player, EchoAbilityType ability,
                                          ParticleOptions particle, SoundEvent sound) {
        player.getCooldowns().addCooldown(ModItems.ABYSS_BEACON.get(), STAGE_COOLDOWN_TICKS);
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.9F, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            playCalibrationFx(serverLevel, pos, ability, particle);
        }
    }

    /**
     * A switch expression with no default must cover every constant of the enum, so each ability
     * gets its own accent particle. The effect is 23 frames, one per server tick starting at the
     * current tick.
     */
    private static void playCalibrationFx(ServerLevel level, BlockPos pos, EchoAbilityType ability, ParticleOptions primary) {
        ParticleOptions accent = switch (ability) {
            case WIND_ECHO -> ParticleTypes.END_ROD;
            case TIDE_ECHO -> ParticleTypes.NAUTILUS;
            case TRUE_SIGHT_ECHO -> ParticleTypes.GLOW;
            case GRAVITY_ECHO -> ParticleTypes.ELECTRIC_SPARK;
            case VOID_ECHO -> ParticleTypes.REVERSE_PORTAL;
        };
        int start = level.getServer().getTickCount();
        for (int frame = 0; frame <= 22; frame++) {
            final int frameIndex = frame;
            PENDING_FRAMES.add(new TickTask(start + frame, () -> {
                if (!canPlayFx(level, pos)) {
                    return;
                }
                // t runs from 0 to 1, so the spiral narrows from radius 1.35 to 0.4 while rising
                // from 0.25 to 3.65; at frame 11, t is 0.5, the radius 0.875 and the height 1.95.
                double t = frameIndex / 22.0D;
                double radius = 1.35D - t * 0.95D;
                double height = 0.25D + t * 3.4D;
                // Tide spirals the opposite way
                double spin = frameIndex * 0.42D * (ability == EchoAbilityType.TIDE_ECHO ? -1.0D : 1.0D);
                // Five arms 72 degrees apart. The accent particle appears where (frame + arm) is a
                // multiple of 3, so it shifts from arm to arm across frames.
                for (int i = 0; i < 5; i++) {
                    double angle = spin + i * Math.PI * 2.0D / 5.0D;
                    double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
                    double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
                    level.sendParticles(primary, x, pos.getY() + height, z, 2, 0.035D, 0.035D, 0.035D, 0.015D);
                    if ((frameIndex + i) % 3 == 0) {
                        level.sendParticles(accent, x, pos.getY() + height + 0.12D, z, 1, 0.02D, 0.03D, 0.02D, 0.01D);
                    }
                }
                // Rings at frames 0, 5, 10, 15 and 20 grow outward and upward; at frame 20, t is
                // about 0.909, giving a radius of about 2.06 and a height of about 1.44.
                if (frameIndex % 5 == 0) {
                    emitRing(level, pos, primary, 0.7D + t * 1.5D, 0.35D + t * 1.2D, 20);
                }
            }));
        }
    }

    /**
     * 31 frames spaced two ticks apart cover 60 ticks. Because pulse is sin(t·π), the radius
     * swells from 0.55 at both ends to 3.05 at frame 15 while the spiral climbs to 4.25.
     */
    private static void playActivationFx(ServerLevel level, BlockPos pos) {
        int start = level.getServer().getTickCount();
        for (int frame = 0; frame <= 30; frame++) {
            final int frameIndex = frame;
            PENDING_FRAMES.add(new TickTask(start + frame * 2, () -> {
                if (!canPlayFx(level, pos)) {
                    return;
                }
                double t = frameIndex / 30.0D;
                double pulse = Math.sin(t * Math.PI);
                double radius = 0.55D + pulse * 2.5D;
                double y = 0.45D + t * 3.8D;
                double angleBase = frameIndex * 0.28D;
                for (int i = 0; i < 5; i++) {
                    double angle = angleBase + i * Math.PI * 2.0D / 5.0D;
                    double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
                    double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
                    // Each of the five arms uses its own particle, so all five effects appear in
                    // one spiral.
                    ParticleOptions echoParticle = switch (i) {
                        case 0 -> ParticleTypes.CLOUD;
                        case 1 -> ParticleTypes.SPLASH;
                        case 2 -> ParticleTypes.ENCHANT;
                        case 3 -> ParticleTypes.ELECTRIC_SPARK;
                        default -> ParticleTypes.REVERSE_PORTAL;
                    };
                    level.sendParticles(echoParticle, x, pos.getY() + y, z, 2, 0.025D, 0.04D, 0.025D, 0.01D);
                    level.sendParticles(ParticleTypes.END_ROD, x, pos.getY() + y + 0.08D, z, 1, 0.015D, 0.025D, 0.015D, 0.005D);
                    // A mirrored trail on the opposite side of the axis, at 65% of the radius and
                    // 82% of the height.
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                            pos.getX() + 0.5D - Math.cos(angle) * radius * 0.65D, pos.getY() + y * 0.82D,
                            pos.getZ() + 0.5D - Math.sin(angle) * radius * 0.65D, 1, 0.025D, 0.04D, 0.025D, 0.02D);
                }
                // Rings at frames 0, 6, 12, 18, 24 and 30, widening to 3.4 blocks by the last one.
                if (frameIndex % 6 == 0) {
                    emitRing(level, pos, ParticleTypes.ENCHANT, 0.8D + t * 2.6D, 0.3D + t * 0.9D, 28);
                }
                // With two ticks per frame, the sounds fall about 24 and 48 ticks in, and the
                // final burst about 60 ticks in.
                if (frameIndex == 12) {
                    level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.4F, 0.7F);
                } else if (frameIndex == 24) {
                    level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.8F, 1.1F);
                } else if (frameIndex == 30) {
                    double centerX = pos.getX() + 0.5D;
                    double centerY = pos.getY() + 3.6D;
                    double centerZ = pos.getZ() + 0.5D;
                    // Final burst at the top of the spiral
                    level.sendParticles(ParticleTypes.FLASH, centerX, centerY, centerZ, 3, 0.0D, 0.0D, 0.0D, 0.0D);
                    level.sendParticles(ParticleTypes.END_ROD, centerX, centerY, centerZ, 110, 1.8D, 2.1D, 1.8D, 0.22D);
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, centerX, centerY, centerZ, 140, 2.1D, 2.3D, 2.1D, 0.3D);
                }
            }));
        }
    }

    /**
     * Places the given number of single particles at equal angles on a horizontal circle around
     * the block centre; 20 points are 18 degrees apart.
     */
    private static void emitRing(ServerLevel level, BlockPos pos, ParticleOptions particle,
                                 double radius, double yOffset, int points) {
        for (int i = 0; i < points; i++) {
            double angle = i * Math.PI * 2.0D / points;
            double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            level.sendParticles(particle, x, pos.getY() + yOffset, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Due frames are collected into a separate list and removed before any runs, so the loop never
     * changes PENDING_FRAMES while iterating over it. Frames whose tick has passed, for example
     * after a lag spike, all run in the same tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();
        List<TickTask> due = PENDING_FRAMES.stream().filter(frame -> frame.getTick() <= now).toList();
        PENDING_FRAMES.removeAll(due);
        due.forEach(TickTask::run);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_FRAMES.clear();
    }

    /**
     * Makes frames end silently once the block is broken or its chunk isn't loaded; the chunk test
     * comes first so the block lookup only runs on loaded chunks.
     */
    private static boolean canPlayFx(ServerLevel level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.getBlockState(pos).is(ModBlocks.ABYSS_BEACON.get());
    }

    private static void fail(Level level, BlockPos pos, ServerPlayer player, String messageKey) {
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.7F, 0.45F);
        player.displayClientMessage(Component.translatable(messageKey), true);
    }

    /**
     * Lets other code ask whether this player finished calibrating this exact beacon, and only
     * while it still stands in the echo realm.
     */
    public static boolean isCalibratedFor(ServerPlayer player, Level level, BlockPos pos) {
        return level.dimension().equals(EchoBeaconBlock.ECHO_REALM)
                && level.hasChunkAt(pos)
                && level.getBlockState(pos).is(ModBlocks.ABYSS_BEACON.get())
                && isStageComplete(player, calibrationKey(level, pos), "complete");
    }

    /**
     * For a centre at (100, 0, -40), the marker ends in ":100," and the suffix is ",-40:complete",
     * so a key for a beacon at 100,72,-40 in the same dimension matches.
     */
    public static boolean hasCompletedAtStructureCenter(ServerPlayer player, Level level, BlockPos structureCenter) {
        // Matches any beacon height at the structure's X/Z column
        String marker = CALIBRATION_PREFIX + level.dimension().location() + ":" + structureCenter.getX() + ",";
        String completeSuffix = "," + structureCenter.getZ() + ":complete";
        return EchoAbilityManager.getData(player).getActivatedMechanisms().stream()
                .anyMatch(key -> key.startsWith(marker) && key.endsWith(completeSuffix));
    }

    /**
     * A stage counts as done once its key, the base key plus ":" plus the stage name, is stored
     * for the player.
     */
    private static boolean isStageComplete(ServerPlayer player, String baseKey, String stage) {
        return EchoAbilityManager.hasActivatedMechanism(player, baseKey + ":" + stage);
    }

    /**
     * Joins the prefix, dimension id and "x,y,z", matching the layout that
     * hasCompletedAtStructureCenter splits on.
     */
    private static String calibrationKey(Level level, BlockPos pos) {
        return CALIBRATION_PREFIX + level.dimension().location() + ":"
                + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
