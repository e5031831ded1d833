/*
 * Runs the gravity altar, which gates and starts a boss fight and then grants GRAVITY_ECHO. On the
 * server, interact checks the dimension, both permissions, the scan limiter, the calibration nodes
 * and the rechallenge cooldown, in that order. It then either summons or joins a VoidProphet, or
 * moves the player through the ritual, token and unlock steps. State shared with other code lives
 * in BossRechallengeAltarBlockEntity, which holds the reserved boss UUID and the cooldown.
 * Calibration nodes are found only by probing fixed offsets from the altar, and the same offsets
 * are probed in reverse from a node.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.ability.ResonanceTokenManager;
import cn.calnelor.unknown_echoes.block.RewardAltarBlock;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.world.EntitySpawnSafety;
import cn.calnelor.unknown_echoes.world.LoadedAreaCheck;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GravityCoreAltarBlock extends BaseEntityBlock {
    public static final MapCodec<GravityCoreAltarBlock> CODEC = simpleCodec(GravityCoreAltarBlock::new);
    /**
     * Nodes sit exactly 15 blocks from the altar along each of the four horizontal directions. For
     * an altar at x=100, z=40, the probed spots are x=115 and x=85 at z=40, and z=55 and z=25 at
     * x=100.
     */
    private static final int NODE_DISTANCE = 15;
    /**
     * The switch in guideIncompleteCalibrations covers WIND, TIDE and TRUE_SIGHT, so this is 3.
     * The player needs three distinct calibrations activated, not just three nodes.
     */
    private static final int REQUIRED_CALIBRATIONS = DeepCalibrationNodeBlock.Calibration.values().length;
    /**
     * This is the horizontal half-extent of the search box for leftover prophets, and also the
     * radius that must be loaded before a summon.
     */
    private static final int BOSS_RANGE_H = 32;
    private static final int BOSS_RANGE_V = 16;
    /**
     * The shape is a 14x4 base, an 8x7 column on it, and a 12x4 cap, measured in sixteenths of a
     * block.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0, 0.0, 1.0, 15.0, 4.0, 15.0),
            Block.box(4.0, 4.0, 4.0, 12.0, 11.0, 12.0),
            Block.box(2.0, 11.0, 2.0, 14.0, 15.0, 14.0)
    );

    public GravityCoreAltarBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    /**
     * The block entity keeps the boss reservation and cooldown. Other methods reach it through
     * getOrCreate, so it is fetched from the level rather than from this call.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BossRechallengeAltarBlockEntity(pos, state); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return interact(state, level, pos, player, hitResult);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The held item never changes the behaviour, and the result of interact is dropped in
        // favour of sidedSuccess.
        interact(state, level, pos, player, hitResult);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client just reports SUCCESS; every check and effect below runs on the server only.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Spectators and non-server players are consumed silently, with no sound or message.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.gravity_core.wrong_dimension");
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.canEnterDeepEchoes(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.gravity_core.need_entry");
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.canStartVoidProphet(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.gravity_core.need_routes");
            return InteractionResult.CONSUME;
        }
        // A denied limiter ends the interaction without feedback, before the node scan and all
        // later steps.
        if (!DeepAltarScanLimiter.allow(serverPlayer)) return InteractionResult.CONSUME;
        int completedCalibrations = countCompletedCalibrations(serverPlayer, level, pos);
        if (completedCalibrations < REQUIRED_CALIBRATIONS) {
            guideIncompleteCalibrations(serverLevel, pos, serverPlayer);
            // The argument is the number still missing. With two of three activated, the message
            // gets 1 and the unactivated node gets guidance particles.
            reject(serverPlayer, level, pos, "message.unknown_echoes.gravity_core.need_calibration", REQUIRED_CALIBRATIONS - completedCalibrations);
            return InteractionResult.CONSUME;
        }
        // The cooldown is checked only after calibration is complete, so players see node guidance
        // first.
        if (rejectDuringRechallengeCooldown(serverLevel, state, pos, serverPlayer)) return InteractionResult.CONSUME;
        // A player who already owns the ability can only refight; ritual, token and unlock steps
        // are skipped.
        if (EchoAbilityManager.hasAbility(serverPlayer, EchoAbilityType.GRAVITY_ECHO)) {
            summonOrJoinProphet(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }
        boolean bossDefeated = EchoAbilityManager.hasDefeatedBoss(serverPlayer, EchoPermission.VOID_PROPHET_ID);
        // On the first qualifying visit the ritual is granted. If the boss is already beaten, the
        // player gets the ready message; otherwise the fight starts. Either way the call returns,
        // so token use needs a later interaction.
        if (!ResonanceTokenManager.hasRitualRecord(serverPlayer, EchoAbilityType.GRAVITY_ECHO)) {
            ResonanceTokenManager.grantRitual(serverPlayer, EchoAbilityType.GRAVITY_ECHO);
            if (bossDefeated) serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.ready"), true);
            else summonOrJoinProphet(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }
        if (!ResonanceTokenManager.hasValidToken(serverPlayer, EchoAbilityType.GRAVITY_ECHO)) {
            // A missing token is only reissued here; the player must interact again to continue.
            ResonanceTokenManager.reissueIfMissing(serverPlayer, EchoAbilityType.GRAVITY_ECHO);
            return InteractionResult.CONSUME;
        }
        if (!bossDefeated) {
            summonOrJoinProphet(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }
        // If activateMechanism refuses, nothing is consumed and the player sees the full-record
        // message.
        if (!EchoAbilityManager.activateMechanism(serverPlayer, "deep:gravity_trial")) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }
        // unlockAbility runs only if consumeToken returns true, and the ceremony plays only when
        // both succeed.
        if (ResonanceTokenManager.consumeToken(serverPlayer, EchoAbilityType.GRAVITY_ECHO)
                && EchoAbilityManager.unlockAbility(serverPlayer, EchoAbilityType.GRAVITY_ECHO)) {
            RewardAltarBlock.playAbsorbCeremony(level, pos);
        }
        return InteractionResult.CONSUME;
    }

    private static boolean rejectDuringRechallengeCooldown(ServerLevel level, BlockState state, BlockPos pos, ServerPlayer player) {
        long remaining = BossRechallengeAltarBlockEntity.getOrCreate(level, pos, state).remainingCooldownTicks(level);
        if (remaining <= 0L) return false;
        // Ticks to whole seconds, rounded up
        long seconds = (remaining + 19L) / 20L;
        reject(player, level, pos, "message.unknown_echoes.gravity_core.rechallenge_cooldown", seconds);
        return true;
    }

    /**
     * This is true only when every distinct calibration is activated for this player around this
     * center.
     */
    static boolean hasCompletedCalibrations(ServerPlayer player, Level level, BlockPos center) { return countCompletedCalibrations(player, level, center) >= REQUIRED_CALIBRATIONS; }

    private static int countCompletedCalibrations(ServerPlayer player, Level level, BlockPos center) {
        // The EnumSet removes duplicates, so two nodes with the same calibration count once. The
        // result is therefore at most 3 even though four spots are probed.
        EnumSet<DeepCalibrationNodeBlock.Calibration> completed = EnumSet.noneOf(DeepCalibrationNodeBlock.Calibration.class);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos cursor = center.relative(direction, NODE_DISTANCE);
            // Positions in unloaded chunks are skipped rather than loaded, so they count as not
            // done.
            if (!level.hasChunkAt(cursor)) continue;
            BlockState state = level.getBlockState(cursor);
            if (!(state.getBlock() instanceof DeepCalibrationNodeBlock)) continue;
            DeepCalibrationNodeBlock.Calibration calibration = state.getValue(DeepCalibrationNodeBlock.CALIBRATION);
            // Activation is checked per player, so one player's progress does not count for
            // another.
            if (DeepCalibrationNodeBlock.isActivated(player, level, cursor, calibration)) completed.add(calibration);
        }
        return completed.size();
    }

    private static void guideIncompleteCalibrations(ServerLevel level, BlockPos center, ServerPlayer player) {
        // Markers sit 0.65 above the altar's center and 0.45 above each node's center.
        Vec3 altar = Vec3.atCenterOf(center).add(0.0, 0.65, 0.0);
        BossFx.guidanceMarker(level, altar, ParticleTypes.ELECTRIC_SPARK);
        // Only node blocks in loaded chunks are visited. Each unactivated one gets a marker in its
        // calibration's particle plus a flow from the altar drawn with GLOW.
        for (BlockPos nodePos : findCalibrationNodes(level, center)) {
            BlockState nodeState = level.getBlockState(nodePos);
            DeepCalibrationNodeBlock.Calibration calibration = nodeState.getValue(DeepCalibrationNodeBlock.CALIBRATION);
            if (DeepCalibrationNodeBlock.isActivated(player, level, nodePos, calibration)) continue;
            SimpleParticleType particle = switch (calibration) {
                case WIND -> ParticleTypes.CLOUD;
                case TIDE -> ParticleTypes.SPLASH;
                case TRUE_SIGHT -> ParticleTypes.ENCHANT;
            };
            Vec3 node = Vec3.atCenterOf(nodePos).add(0.0, 0.45, 0.0);
            BossFx.guidanceMarker(level, node, particle);
            BossFx.guidanceFlow(level, altar, node, ParticleTypes.GLOW, particle, level.getGameTime());
        }
    }

    /**
     * This reverses the probe: it looks 15 blocks from a node in each horizontal direction and
     * returns the first altar, in HORIZONTAL order, that is in a loaded chunk.
     */
    @Nullable static BlockPos findCoreNear(Level level, BlockPos nodePos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = nodePos.relative(direction, NODE_DISTANCE);
            if (level.hasChunkAt(candidate) && level.getBlockState(candidate).getBlock() instanceof GravityCoreAltarBlock
                    && findCalibrationNodes(level, candidate).size() == DeepCalibrationNodeBlock.Calibration.values().length) return candidate;
        }
        return null;
    }

    /**
     * Returns loaded positions that hold node blocks, up to four, in HORIZONTAL order. The list is
     * empty if none are found.
     */
    public static List<BlockPos> findCalibrationNodes(Level level, BlockPos center) {
        List<BlockPos> nodes = new ArrayList<>(3);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = center.relative(direction, NODE_DISTANCE);
            if (level.hasChunkAt(candidate) && level.getBlockState(candidate).getBlock() instanceof DeepCalibrationNodeBlock) nodes.add(candidate);
        }
        return nodes;
    }

    private static void summonOrJoinProphet(ServerLevel level, BlockPos altarPos, ServerPlayer player) {
        BossRechallengeAltarBlockEntity altar = BossRechallengeAltarBlockEntity.getOrCreate(level, altarPos, level.getBlockState(altarPos));
        // If the altar already tracks a live prophet, the player joins it, even when the arena
        // chunks are not loaded.
        if (altar.findActiveBoss(level) instanceof VoidProphet active) {
            active.registerParticipant(player);
            player.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.boss_active"), true);
            return;
        }
        if (!areArenaChunksLoaded(level, altarPos)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.arena_loading"), true);
            return;
        }
        // The box is the altar block grown by 32 and 16, which is 65x33x65 blocks. Only live
        // prophets bound to this exact altar position are matched.
        List<VoidProphet> recovered = level.getEntitiesOfClass(VoidProphet.class, new AABB(altarPos).inflate(BOSS_RANGE_H, BOSS_RANGE_V, BOSS_RANGE_H),
                boss -> boss.isAlive() && !boss.isRemoved() && altarPos.equals(boss.deepRechallengeAltar()));
        if (!recovered.isEmpty()) {
            // The altar keeps the prophet whose UUID it owns. Failing that, it keeps the first
            // found if it may adopt one. Every other match is discarded, and if none is kept the
            // flow falls through to the reservation check.
            VoidProphet owner = recovered.stream().filter(boss -> altar.ownsBoss(boss.getUUID())).findFirst()
                    .orElse(altar.canAdoptUnownedBoss() ? recovered.getFirst() : null);
            for (VoidProphet boss : recovered) if (boss != owner) boss.discard();
            if (owner != null) {
                altar.replaceActiveBoss(owner.getUUID());
                owner.registerParticipant(player);
                player.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.boss_active"), true);
                return;
            }
        }
        // A reservation with no matching entity in the box still blocks a new summon.
        if (altar.hasActiveBoss()) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.boss_active"), true);
            return;
        }
        VoidProphet prophet = ModEntities.VOID_PROPHET.get().create(level);
        // Creation can return null; the player then gets the failure sound and message.
        if (prophet == null) { reject(player, level, altarPos, "message.unknown_echoes.gravity_core.summon_failed"); return; }
        BlockPos spawnPos = findSpawnPos(level, altarPos);
        if (spawnPos == null) {
            prophet.discard();
            reject(player, level, altarPos, "message.unknown_echoes.gravity_core.summon_failed");
            return;
        }
        // The prophet is centered on the spawn block, with a random yaw and zero pitch.
        prophet.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        // After findSpawnPos, the real hitbox at the chosen position is checked once more for
        // loading and collisions.
        if (!EntitySpawnSafety.isLoadedAndCollisionFree(level, prophet)) {
            prophet.discard();
            reject(player, level, altarPos, "message.unknown_echoes.gravity_core.summon_failed");
            return;
        }
        // Persistence, spawn finalisation, arena binding and participant registration all happen
        // before the entity joins the world.
        prophet.setPersistenceRequired();
        prophet.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
        prophet.bindArena(altarPos);
        prophet.registerParticipant(player);
        // The UUID is reserved before adding, so a failed reservation means another boss holds the
        // altar and this one is dropped.
        if (!altar.reserveBoss(prophet.getUUID())) {
            prophet.discard();
            player.displayClientMessage(Component.translatable("message.unknown_echoes.gravity_core.boss_active"), true);
            return;
        }
        if (!level.addFreshEntity(prophet)) {
            prophet.discard();
            // If the level refuses the entity, the reservation is released so it does not block
            // later summons.
            altar.releaseBossReservation(prophet.getUUID());
            reject(player, level, altarPos, "message.unknown_echoes.gravity_core.summon_failed");
            return;
        }
        // The particles and sound play only after a successful add, and the particles are centered
        // 2.5 above the spawn block.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spawnPos.getX() + 0.5, spawnPos.getY() + 2.5, spawnPos.getZ() + 0.5, 120, 1.5, 2.5, 1.5, 0.25);
        level.playSound(null, spawnPos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.8f, 0.75f);
    }

    @Nullable public static BlockPos findSpawnPos(ServerLevel level, BlockPos altarPos) { return EntitySpawnSafety.findAltarSpawnPos(level, altarPos); }

    private static boolean areArenaChunksLoaded(ServerLevel level, BlockPos altarPos) {
        // The loaded radius equals the horizontal search extent, so the leftover-prophet scan
        // covers only loaded ground.
        return LoadedAreaCheck.horizontalRadiusLoaded(level, altarPos, BOSS_RANGE_H);
    }

    private static void reject(ServerPlayer player, Level level, BlockPos pos, String messageKey, Object... args) {
        // The sound has no source player, so it is sent to everyone nearby, including this player.
        // The message goes to the action bar with any format arguments.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8f, 0.55f);
        player.displayClientMessage(Component.translatable(messageKey, args), true);
    }
}
