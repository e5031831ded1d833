package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.boss.DeepRechallengeBoundBoss;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * An altar has at most one owning boss at a time. ownershipInitialized records that the altar has
 * had an owner, so registerBoss and canAdoptUnownedBoss stop adopting once that owner is cleared.
 */
public class BossRechallengeAltarBlockEntity extends BlockEntity {
    private long cooldownUntil;
    @Nullable
    private UUID activeBossUuid;
    private boolean ownershipInitialized;

    public BossRechallengeAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOSS_RECHALLENGE_ALTAR.get(), pos, state);
    }

    public static BossRechallengeAltarBlockEntity getOrCreate(ServerLevel level, BlockPos pos,
                                                              BlockState state) {
        if (level.getBlockEntity(pos) instanceof BossRechallengeAltarBlockEntity altar) {
            // Outcomes queued while the altar was unavailable are applied before the caller sees
            // the altar, whether it already existed or was just created.
            DeepBossRechallengeCleanupData.apply(level, pos, altar);
            return altar;
        }
        BossRechallengeAltarBlockEntity altar = new BossRechallengeAltarBlockEntity(pos, state);
        level.setBlockEntity(altar);
        DeepBossRechallengeCleanupData.apply(level, pos, altar);
        return altar;
    }

    /// Starts the altar's cooldown for a defeated boss; queues the defeat while
    /// the altar's chunk is not loaded or its block entity is missing.
    public static void startCooldown(ServerLevel level, BlockPos pos, UUID defeatedBossUuid) {
        // While the chunk is unloaded, the defeat is queued and replayed in onLoad or getOrCreate.
        if (!level.hasChunkAt(pos)) {
            DeepBossRechallengeCleanupData.queueDefeated(level, pos, defeatedBossUuid);
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof GravityCoreAltarBlock)
                && !(state.getBlock() instanceof VoidCoreAltarBlock)) {
            // The altar block is gone; nothing to update.
            return;
        }
        if (level.getBlockEntity(pos) instanceof BossRechallengeAltarBlockEntity altar) {
            altar.startCooldown(level.getGameTime(), defeatedBossUuid);
        } else {
            DeepBossRechallengeCleanupData.queueDefeated(level, pos, defeatedBossUuid);
        }
    }

    /// Returns false during the cooldown, when another boss owns the altar, or
    /// when the block is not the altar matching this boss.
    public static boolean onBossAdded(ServerLevel level, BlockPos pos, Entity boss) {
        if (!level.hasChunkAt(pos)) {
            // An unloaded altar cannot be checked; allow the boss.
            return true;
        }
        BlockState state = level.getBlockState(pos);
        if (!isExpectedAltar(state, boss)) {
            // Missing or wrong altar block: deny the boss.
            return false;
        }
        if (level.getBlockEntity(pos) instanceof BossRechallengeAltarBlockEntity altar) {
            // The cooldown is checked first, and && short-circuits, so a boss denied during
            // cooldown never takes ownership.
            return altar.remainingCooldownTicks(level) <= 0L && altar.registerBoss(boss.getUUID());
        }
        // A matching altar block with no block entity allows the boss without registering it.
        return true;
    }

    public enum BindingState {
        UNAVAILABLE,
        INVALID,
        VALID
    }

    /// Distinguishes an invalid binding from an altar that is merely not
    /// accessible right now.
    public static BindingState bindingState(ServerLevel level, BlockPos pos, Entity boss) {
        if (!level.hasChunkAt(pos)) {
            return BindingState.UNAVAILABLE;
        }
        BlockState state = level.getBlockState(pos);
        if (!isExpectedAltar(state, boss)) {
            return BindingState.INVALID;
        }
        if (level.getBlockEntity(pos) instanceof BossRechallengeAltarBlockEntity altar) {
            // This query has a side effect: a valid result may claim ownership through
            // registerBoss.
            return altar.remainingCooldownTicks(level) <= 0L
                    && altar.registerBoss(boss.getUUID())
                    ? BindingState.VALID
                    : BindingState.INVALID;
        }
        // A missing block entity is UNAVAILABLE here, while onBossAdded allows the boss in the
        // same case.
        return BindingState.UNAVAILABLE;
    }

    private static boolean isExpectedAltar(BlockState state, Entity boss) {
        return (boss instanceof RiftWarden && state.getBlock() instanceof VoidCoreAltarBlock)
                || (boss instanceof VoidProphet && state.getBlock() instanceof GravityCoreAltarBlock);
    }

    /// Releases the altar's ownership of a boss removed without being defeated;
    /// queued while the altar is unavailable.
    public static void onBossDestroyed(ServerLevel level, BlockPos pos, UUID bossUuid) {
        if (!level.hasChunkAt(pos)) {
            DeepBossRechallengeCleanupData.queueDestroyed(level, pos, bossUuid);
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof GravityCoreAltarBlock)
                && !(state.getBlock() instanceof VoidCoreAltarBlock)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof BossRechallengeAltarBlockEntity altar) {
            altar.clearBossIfOwned(bossUuid);
        } else {
            DeepBossRechallengeCleanupData.queueDestroyed(level, pos, bossUuid);
        }
    }

    @Nullable
    public Entity findActiveBoss(ServerLevel level) {
        if (activeBossUuid == null) {
            return null;
        }
        Entity boss = level.getEntity(activeBossUuid);
        // A stale UUID, a boss bound elsewhere or a dead boss yields null. activeBossUuid is not
        // cleared here.
        return boss instanceof DeepRechallengeBoundBoss bound
                && worldPosition.equals(bound.deepRechallengeAltar())
                && boss.isAlive() && !boss.isRemoved()
                ? boss : null;
    }

    public boolean hasActiveBoss() {
        return activeBossUuid != null;
    }

    public boolean ownsBoss(UUID bossUuid) {
        return bossUuid.equals(activeBossUuid);
    }

    /**
     * True only for an altar that has never had an owner.
     */
    public boolean canAdoptUnownedBoss() {
        return activeBossUuid == null && !ownershipInitialized;
    }

    public void replaceActiveBoss(UUID bossUuid) {
        if (!bossUuid.equals(activeBossUuid)) {
            activeBossUuid = bossUuid;
            ownershipInitialized = true;
            setChanged();
        }
    }

    /// Returns true for a new owner or the already-owning boss; rejects a second
    /// current boss.
    public boolean registerBoss(UUID bossUuid) {
        if (activeBossUuid == null) {
            if (ownershipInitialized) {
                // An altar that already had an owner does not adopt a new one
                // here; replaceActiveBoss() does that.
                return false;
            }
            activeBossUuid = bossUuid;
            ownershipInitialized = true;
            setChanged();
        }
        return bossUuid.equals(activeBossUuid);
    }

    /// Reserves the altar for the given boss. Returns false if another boss
    /// already owns it.
    public boolean reserveBoss(UUID bossUuid) {
        // Unlike registerBoss, this ignores ownershipInitialized, so it can claim an altar whose
        // earlier owner was cleared.
        if (activeBossUuid != null) {
            return bossUuid.equals(activeBossUuid);
        }
        activeBossUuid = bossUuid;
        ownershipInitialized = true;
        setChanged();
        return true;
    }

    public void releaseBossReservation(UUID bossUuid) {
        clearBossIfOwned(bossUuid);
    }

    public long remainingCooldownTicks(ServerLevel level) {
        long now = level.getGameTime();
        // Clamp the stored deadline to at most one full cooldown from now.
        long maximum = safeDeadline(now, Math.max(0L,
                ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get()));
        if (cooldownUntil > maximum) {
            cooldownUntil = maximum;
            setChanged();
        }
        if (now < cooldownUntil) {
            return cooldownUntil - now;
        }
        // An expired deadline is reset to 0, which is the value meaning "no cooldown".
        if (cooldownUntil != 0L) {
            cooldownUntil = 0L;
            setChanged();
        }
        return 0L;
    }

    /// Starts the cooldown if the defeated boss owns this altar.
    void startCooldown(long now, UUID defeatedBossUuid) {
        // A never-owned altar adopts the defeated boss, so its first defeat still starts a
        // cooldown.
        if (activeBossUuid == null && !ownershipInitialized) {
            activeBossUuid = defeatedBossUuid;
            ownershipInitialized = true;
        }
        if (!defeatedBossUuid.equals(activeBossUuid)) {
            // A defeat from a boss that no longer owns the altar is ignored.
            return;
        }
        activeBossUuid = null;
        long duration = Math.max(0, ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get());
        // A zero duration stores 0 instead of now.
        cooldownUntil = duration == 0 ? 0 : safeDeadline(now, duration);
        setChanged();
    }

    void clearBossIfOwned(UUID bossUuid) {
        if (bossUuid.equals(activeBossUuid)) {
            activeBossUuid = null;
            setChanged();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            // Replays defeats and removals queued while the chunk was unloaded. This runs only on
            // the server.
            DeepBossRechallengeCleanupData.apply(serverLevel, worldPosition, this);
        }
    }

    /**
     * Saturates instead of overflowing: now = Long.MAX_VALUE - 5 with duration 10 gives
     * Long.MAX_VALUE. Callers pass a non-negative duration.
     */
    private static long safeDeadline(long now, long duration) {
        return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putLong("CooldownUntil", cooldownUntil);
        if (activeBossUuid != null) {
            tag.putUUID("ActiveBoss", activeBossUuid);
        }
        tag.putBoolean("OwnershipInitialized", ownershipInitialized);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // A negative stored deadline reads as no cooldown.
        cooldownUntil = Math.max(0L, tag.getLong("CooldownUntil"));
        activeBossUuid = tag.hasUUID("ActiveBoss") ? tag.getUUID("ActiveBoss") : null;
        // An owner or a pending cooldown implies the altar was already in use.
        ownershipInitialized = tag.getBoolean("OwnershipInitialized")
                || activeBossUuid != null || cooldownUntil > 0L;
    }
}
