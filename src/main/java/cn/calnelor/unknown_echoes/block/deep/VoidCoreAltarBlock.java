/*
 * Handles an altar block in the Deep Echoes dimension that gates a boss fight and the VOID_ECHO
 * ability unlock. A server-side click runs a fixed chain of checks: dimension, two permissions, a
 * scan limiter, three stabilizer blocks placed around the altar in one of four 90-degree rotations
 * and activated for this player, and the rechallenge cooldown. It then either summons or joins a
 * RiftWarden, or advances the ritual-record, token and unlock steps. The static
 * stabilizer-geometry helpers are package-visible so stabilizer code can locate its core. Boss
 * reservation and cooldown state live in a BossRechallengeAltarBlockEntity shared by every click
 * on the same altar.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.ability.ResonanceTokenManager;
import cn.calnelor.unknown_echoes.block.RewardAltarBlock;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.world.EntitySpawnSafety;
import cn.calnelor.unknown_echoes.world.LoadedAreaCheck;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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

public class VoidCoreAltarBlock extends BaseEntityBlock {
    public static final MapCodec<VoidCoreAltarBlock> CODEC = simpleCodec(VoidCoreAltarBlock::new);
    /**
     * Stabilizer slots as (x, z) offsets from the altar for rotation 0. rotateOffset turns them,
     * so rotation 1 gives (13, 0), (-7, -11) and (-7, 11); all slots share the altar's Y level.
     */
    private static final int[][] STABILIZER_OFFSETS = {{0, -13}, {-11, 7}, {11, 7}};
    private static final int REQUIRED_STABILIZERS = 3;
    /**
     * Horizontal half-extent of the warden recovery box and the radius of the chunk-loaded check,
     * in blocks.
     */
    private static final int BOSS_RANGE_H = 34;
    /**
     * Vertical half-extent of the warden recovery box, so the box spans 16 blocks above and below
     * the altar.
     */
    private static final int BOSS_RANGE_V = 16;
    // 底座、柱身与顶盘三段组成的外形。
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D),
            Block.box(4.0D, 4.0D, 4.0D, 12.0D, 11.0D, 12.0D),
            Block.box(2.0D, 11.0D, 2.0D, 14.0D, 15.0D, 14.0D));

    public VoidCoreAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BossRechallengeAltarBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return interact(state, level, pos, player, hitResult);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The held item is ignored and interact's result dropped. Returning sidedSuccess instead
        // of passing to default block interaction keeps useWithoutItem from running interact a
        // second time for the same click.
        interact(state, level, pos, player, hitResult);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success so the hand swings; all game logic runs on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Spectators and non-server types are consumed silently, with no reject sound or message.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        // Each failed gate below plays the reject sound and shows its own message, so the order
        // decides which requirement a player hears about first.
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_core.wrong_dimension");
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.canUseGravityMechanism(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_core.need_gravity");
            return InteractionResult.CONSUME;
        }
        if (!EchoPermission.hasVoidRouteReady(serverPlayer)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_core.need_anchor_array");
            return InteractionResult.CONSUME;
        }
        // The limiter is asked before the stabilizer scan, which reads up to twelve block
        // positions; a refused click is consumed with no feedback.
        if (!DeepAltarScanLimiter.allow(serverPlayer)) return InteractionResult.CONSUME;
        int activatedStabilizers = countActivatedStabilizers(serverPlayer, level, pos);
        if (activatedStabilizers < REQUIRED_STABILIZERS) {
            guideIncompleteStabilizers(serverLevel, pos, serverPlayer);
            // The argument is how many activations are still missing, e.g. one activated
            // stabilizer gives 3 - 1 = 2.
            reject(serverPlayer, level, pos, "message.unknown_echoes.void_core.need_stabilizers",
                    REQUIRED_STABILIZERS - activatedStabilizers);
            return InteractionResult.CONSUME;
        }
        // The cooldown blocks every branch below, including rechallenges by players who already
        // own the ability.
        if (rejectDuringRechallengeCooldown(serverLevel, state, pos, serverPlayer)) return InteractionResult.CONSUME;
        // 已拥有能力时，核心仅作为重新挑战入口。
        if (EchoAbilityManager.hasAbility(serverPlayer, EchoAbilityType.VOID_ECHO)) {
            summonOrJoinWarden(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }
        // The unlock progresses over several clicks: grant the ritual record, then reissue a
        // missing token, then beat the boss, then register the mechanism, and only then consume
        // the token and unlock.
        boolean bossDefeated = EchoAbilityManager.hasDefeatedBoss(serverPlayer, EchoPermission.RIFT_WARDEN_ID);
        if (!ResonanceTokenManager.hasRitualRecord(serverPlayer, EchoAbilityType.VOID_ECHO)) {
            // On the first ritual click the boss is summoned right away unless it was already
            // defeated, in which case the player is only told the core is ready.
            ResonanceTokenManager.grantRitual(serverPlayer, EchoAbilityType.VOID_ECHO);
            if (bossDefeated) {
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.unknown_echoes.void_core.ready"), true);
            } else {
                summonOrJoinWarden(serverLevel, pos, serverPlayer);
            }
            return InteractionResult.CONSUME;
        }
        if (!ResonanceTokenManager.hasValidToken(serverPlayer, EchoAbilityType.VOID_ECHO)) {
            // A click that only reissues the token ends here, so the player must click again to
            // continue.
            ResonanceTokenManager.reissueIfMissing(serverPlayer, EchoAbilityType.VOID_ECHO);
            return InteractionResult.CONSUME;
        }
        if (!bossDefeated) {
            summonOrJoinWarden(serverLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        }
        // A false result is reported as a full progress record, and the token is left untouched.
        if (!EchoAbilityManager.activateMechanism(serverPlayer, "deep:void_trial")) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }
        // 先消耗 token，成功后才解锁能力。
        if (ResonanceTokenManager.consumeToken(serverPlayer, EchoAbilityType.VOID_ECHO)
                && EchoAbilityManager.unlockAbility(serverPlayer, EchoAbilityType.VOID_ECHO)) {
            // Because of &&, unlockAbility is not attempted when consumeToken fails, and the
            // ceremony plays only when both succeed.
            RewardAltarBlock.playAbsorbCeremony(level, pos);
        }
        return InteractionResult.CONSUME;
    }


    /** 冷却未结束时提示剩余秒数（向上取整）并返回 true。 */
    private static boolean rejectDuringRechallengeCooldown(ServerLevel level, BlockState state,
                                                           BlockPos pos, ServerPlayer player) {
        // Cooldown is held on the altar's block entity, so it is shared by all players using this
        // altar.
        long remaining = BossRechallengeAltarBlockEntity.getOrCreate(level, pos, state)
                .remainingCooldownTicks(level);
        if (remaining <= 0L) return false;
        // Ticks are rounded up to whole seconds: 1 tick gives 1, 20 gives 1, 21 gives 2.
        long remainingSeconds = (remaining + 19L) / 20L;
        reject(player, level, pos, "message.unknown_echoes.void_core.rechallenge_cooldown", remainingSeconds);
        return true;
    }

    /**
     * Returns 0 to 3, the highest activated count among rotations whose three slots all hold
     * stabilizers; layouts with a missing stabilizer count as 0 even if some present ones are
     * activated.
     */
    private static int countActivatedStabilizers(ServerPlayer player, Level level, BlockPos center) {
        // 只统计三枚稳定锚齐全的旋转方向。
        int bestCompletedGroup = 0;
        for (int rotation = 0; rotation < 4; rotation++) {
            if (countPresentForRotation(level, center, rotation) != REQUIRED_STABILIZERS) continue;
            bestCompletedGroup = Math.max(bestCompletedGroup,
                    countActivatedForRotation(player, level, center, rotation));
        }
        return bestCompletedGroup;
    }


    /** 为尚未激活的稳定锚显示引导粒子。 */
    private static void guideIncompleteStabilizers(ServerLevel level, BlockPos center, ServerPlayer player) {
        Vec3 altar = Vec3.atCenterOf(center).add(0.0D, 0.65D, 0.0D);
        BossFx.guidanceMarker(level, altar, ParticleTypes.END_ROD);
        // Uses the rotation with the most stabilizers present, so partial layouts still get
        // guidance; slots without a stabilizer get no marker.
        for (BlockPos stabilizerPos : findStabilizerPositions(level, center)) {
            if (VoidStabilizerBlock.isActivated(player, level, stabilizerPos)) continue;
            Vec3 stabilizer = Vec3.atCenterOf(stabilizerPos).add(0.0D, 0.55D, 0.0D);
            BossFx.guidanceMarker(level, stabilizer, ParticleTypes.SCULK_SOUL);
            BossFx.guidanceFlow(level, altar, stabilizer, ParticleTypes.PORTAL,
                    ParticleTypes.ELECTRIC_SPARK, level.getGameTime());
        }
    }

    /**
     * Works backwards from one stabilizer: for each rotation and slot it assumes the stabilizer
     * fills that slot and subtracts the rotated offset. For example, a stabilizer at (100, 64,
     * 100) with rotation 0 and slot (0, -13) gives a candidate altar at (100, 64, 113).
     */
    static int countActivatedStabilizersNear(ServerPlayer player, Level level, BlockPos stabilizerPos) {
        int bestCompletedGroup = 0;
        for (int rotation = 0; rotation < 4; rotation++) {
            for (int[] offset : STABILIZER_OFFSETS) {
                int[] rotated = rotateOffset(offset[0], offset[1], rotation);
                BlockPos altarPos = stabilizerPos.offset(-rotated[0], 0, -rotated[1]);
                // Candidates in unloaded chunks are skipped, so the block state is never read
                // there.
                if (!level.hasChunkAt(altarPos) || !(level.getBlockState(altarPos).getBlock() instanceof VoidCoreAltarBlock)) continue;
                // 只接受该核心在同一旋转下三枚稳定锚齐全的组合。
                if (countPresentForRotation(level, altarPos, rotation) != REQUIRED_STABILIZERS) continue;
                bestCompletedGroup = Math.max(bestCompletedGroup,
                        countActivatedForRotation(player, level, altarPos, rotation));
            }
        }
        return bestCompletedGroup;
    }

    /** 返回稳定锚附近三枚稳定锚齐全的核心位置，找不到时返回 null。 */
    @Nullable
    static BlockPos findCoreNear(Level level, BlockPos stabilizerPos) {
        // Since a match needs exactly three present and must beat bestPresent, which starts at 0,
        // the first qualifying candidate in rotation-then-slot order wins, and later matches are
        // not taken.
        BlockPos bestCore = null;
        int bestPresent = 0;
        for (int rotation = 0; rotation < 4; rotation++) {
            for (int[] offset : STABILIZER_OFFSETS) {
                int[] rotated = rotateOffset(offset[0], offset[1], rotation);
                BlockPos candidate = stabilizerPos.offset(-rotated[0], 0, -rotated[1]);
                if (!level.hasChunkAt(candidate) || !(level.getBlockState(candidate).getBlock() instanceof VoidCoreAltarBlock)) continue;
                int present = countPresentForRotation(level, candidate, rotation);
                if (present == REQUIRED_STABILIZERS && present > bestPresent) {
                    bestPresent = present;
                    bestCore = candidate;
                }
            }
        }
        return bestCore;
    }
    public static List<BlockPos> findStabilizerPositions(Level level, BlockPos center) {
        // Keeps the rotation with the most stabilizers present, with ties going to the earlier
        // rotation because of the strict comparison; an altar with none returns the empty
        // immutable list.
        List<BlockPos> best = List.of();
        for (int rotation = 0; rotation < 4; rotation++) {
            List<BlockPos> present = new ArrayList<>(REQUIRED_STABILIZERS);
            for (int[] offset : STABILIZER_OFFSETS) {
                int[] rotated = rotateOffset(offset[0], offset[1], rotation);
                BlockPos candidate = center.offset(rotated[0], 0, rotated[1]);
                if (level.hasChunkAt(candidate) && level.getBlockState(candidate).getBlock() instanceof VoidStabilizerBlock) {
                    present.add(candidate);
                }
            }
            if (present.size() > best.size()) best = present;
        }
        return best;
    }

    /**
     * Counts stabilizer blocks in the three slots for one rotation, skipping slots in unloaded
     * chunks.
     */
    private static int countPresentForRotation(Level level, BlockPos center, int rotation) {
        int present = 0;
        for (int[] offset : STABILIZER_OFFSETS) {
            int[] rotated = rotateOffset(offset[0], offset[1], rotation);
            BlockPos candidate = center.offset(rotated[0], 0, rotated[1]);
            if (level.hasChunkAt(candidate) && level.getBlockState(candidate).getBlock() instanceof VoidStabilizerBlock) {
                present++;
            }
        }
        return present;
    }

    /**
     * A slot counts only if it holds a stabilizer block and that block is activated for this
     * player.
     */
    private static int countActivatedForRotation(ServerPlayer player, Level level, BlockPos center, int rotation) {
        int completed = 0;
        for (int[] offset : STABILIZER_OFFSETS) {
            int[] rotated = rotateOffset(offset[0], offset[1], rotation);
            BlockPos cursor = center.offset(rotated[0], 0, rotated[1]);
            if (level.hasChunkAt(cursor) && level.getBlockState(cursor).getBlock() instanceof VoidStabilizerBlock
                    && VoidStabilizerBlock.isActivated(player, level, cursor)) completed++;
        }
        return completed;
    }

    // 将 (x, z) 偏移绕 Y 轴旋转 rotation 次 90 度。
    private static int[] rotateOffset(int x, int z, int rotation) {
        // Each step maps (x, z) to (-z, x), a quarter turn about Y; rotation 0 returns the offset
        // unchanged.
        for (int step = 0; step < rotation; step++) {
            int rotatedX = -z;
            z = x;
            x = rotatedX;
        }
        return new int[]{x, z};
    }

    /**
     * Steps run in order: join the warden the altar tracks, wait if the arena is not loaded,
     * recover or clean up wardens bound to this altar, refuse if the altar still records a boss,
     * and only then spawn a new warden.
     */
    private static void summonOrJoinWarden(ServerLevel level, BlockPos altarPos, ServerPlayer player) {
        BossRechallengeAltarBlockEntity rechallengeAltar = BossRechallengeAltarBlockEntity.getOrCreate(
                level, altarPos, level.getBlockState(altarPos));
        if (rechallengeAltar.findActiveBoss(level) instanceof RiftWarden active) {
            // Join the boss that is already active.
            active.registerParticipant(player);
            player.displayClientMessage(Component.translatable("message.unknown_echoes.void_core.boss_active"), true);
            return;
        }
        // The scan and any spawn are put off until the whole 34-block radius is loaded, and the
        // player is asked to wait.
        if (!areArenaChunksLoaded(level, altarPos)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.void_core.arena_loading"), true);
            return;
        }
        // Look for living wardens bound to this altar; keep one owner and discard the rest.
        List<RiftWarden> recovered = level.getEntitiesOfClass(RiftWarden.class,
                new AABB(altarPos).inflate(BOSS_RANGE_H, BOSS_RANGE_V, BOSS_RANGE_H),
                candidate -> candidate.isAlive() && !candidate.isRemoved()
                        && altarPos.equals(candidate.deepRechallengeAltar()));
        if (!recovered.isEmpty()) {
            // A warden the altar already owns is preferred; otherwise the first match is adopted
            // only if the altar allows it, and a null owner means every match is discarded below.
            RiftWarden owner = recovered.stream()
                    .filter(candidate -> rechallengeAltar.ownsBoss(candidate.getUUID()))
                    .findFirst()
                    .orElse(rechallengeAltar.canAdoptUnownedBoss() ? recovered.getFirst() : null);
            // Leaves at most one warden tied to this altar.
            for (RiftWarden boss : recovered) {
                if (boss != owner) {
                    boss.discard();
                }
            }
            if (owner != null) {
                rechallengeAltar.replaceActiveBoss(owner.getUUID());
                owner.registerParticipant(player);
                player.displayClientMessage(Component.translatable(
                        "message.unknown_echoes.void_core.boss_active"), true);
                return;
            }
        }
        // Reached when nothing was recovered or nothing could be adopted, yet the altar still
        // records a boss; no new warden is spawned.
        if (rechallengeAltar.hasActiveBoss()) {
            player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.void_core.boss_active"), true);
            return;
        }
        // create can return null, which is reported as a summon failure.
        RiftWarden warden = ModEntities.RIFT_WARDEN.get().create(level);
        if (warden == null) {
            reject(player, level, altarPos, "message.unknown_echoes.void_core.summon_failed");
            return;
        }
        // Each failure path discards the not-yet-added warden before rejecting.
        BlockPos spawnPos = findSpawnPos(level, altarPos);
        if (spawnPos == null) {
            warden.discard();
            reject(player, level, altarPos, "message.unknown_echoes.void_core.summon_failed");
            return;
        }
        // The +0.5 offsets center the warden on the block, and its yaw is random.
        warden.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D,
                level.random.nextFloat() * 360.0F, 0.0F);
        // Checked after moveTo, since the check depends on the warden's position.
        if (!EntitySpawnSafety.isLoadedAndCollisionFree(level, warden)) {
            warden.discard();
            reject(player, level, altarPos, "message.unknown_echoes.void_core.summon_failed");
            return;
        }
        // Marked persistent so the warden does not despawn naturally.
        warden.setPersistenceRequired();
        warden.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
        warden.bindArena(altarPos);
        warden.registerParticipant(player);
        // 先预占祭坛记录；加入世界失败时释放预占。
        if (!rechallengeAltar.reserveBoss(warden.getUUID())) {
            warden.discard();
            player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.void_core.boss_active"), true);
            return;
        }
        // If the level rejects the entity, the reservation is released so the altar is not left
        // pointing at a warden that does not exist.
        if (!level.addFreshEntity(warden)) {
            warden.discard();
            rechallengeAltar.releaseBossReservation(warden.getUUID());
            reject(player, level, altarPos, "message.unknown_echoes.void_core.summon_failed");
            return;
        }
        // 160 reverse-portal particles spread around a point 2.8 blocks above the spawn block.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spawnPos.getX() + 0.5D, spawnPos.getY() + 2.8D,
                spawnPos.getZ() + 0.5D, 160, 1.8D, 2.8D, 1.8D, 0.30D);
        level.playSound(null, spawnPos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 2.0F, 0.55F);
    }

    @Nullable
    public static BlockPos findSpawnPos(ServerLevel level, BlockPos altarPos) {
        return EntitySpawnSafety.findAltarSpawnPos(level, altarPos);
    }

    /** Checks that the chunks within the 34-block boss range around the altar are loaded. */
    private static boolean areArenaChunksLoaded(ServerLevel level, BlockPos altarPos) {
        return LoadedAreaCheck.horizontalRadiusLoaded(level, altarPos, BOSS_RANGE_H);
    }

    private static void reject(ServerPlayer player, Level level, BlockPos pos, String messageKey, Object... args) {
        // A null player means the sound is sent to everyone nearby, the clicker included; the
        // message uses the action-bar overlay, and args fill the translation placeholders.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 0.5F);
        player.displayClientMessage(Component.translatable(messageKey, args), true);
    }

}
