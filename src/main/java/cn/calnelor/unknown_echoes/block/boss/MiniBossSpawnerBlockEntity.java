package cn.calnelor.unknown_echoes.block.boss;

import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.boss.MiniBossEntity;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.world.EntitySpawnSafety;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Spawner;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Summons a mini-boss (of the type a spawn egg used on it set) on top of its block when a player
 * comes within 16 blocks, one at a time. The boss's defeat starts the rechallenge cooldown; its removal
 * without a defeat frees the spawner at once. Outcomes reported while the spawner was not loaded
 * wait in MiniBossSpawnerCleanupData and are replayed when it loads.
 */
public class MiniBossSpawnerBlockEntity extends BlockEntity implements Spawner {
    private static final double ACTIVATION_RANGE = 16.0D;
    private static final int CHECK_INTERVAL_TICKS = 20;

    @Nullable
    private ResourceLocation bossType;
    @Nullable
    private UUID activeBoss;
    private long cooldownUntil;

    public MiniBossSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINIBOSS_SPAWNER.get(), pos, state);
    }

    /** Sets the type this spawner summons; it summons only types that are mini-bosses. */
    @Override
    public void setEntityId(EntityType<?> type, RandomSource random) {
        this.bossType = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        setChanged();
    }

    /**
     * Hands a boss's outcome to its spawner, or queues it when the spawner is not there to take it.
     */
    public static void reportOutcome(ServerLevel level, BlockPos spawnerPos, UUID boss, boolean defeated) {
        if (level.hasChunkAt(spawnerPos) && level.getBlockEntity(spawnerPos) instanceof MiniBossSpawnerBlockEntity spawner) {
            if (defeated) {
                spawner.onBossDefeated(boss);
            } else {
                spawner.onBossDestroyed(boss);
            }
        } else if (defeated) {
            MiniBossSpawnerCleanupData.queueDefeated(level, spawnerPos, boss);
        } else {
            MiniBossSpawnerCleanupData.queueDestroyed(level, spawnerPos, boss);
        }
    }

    /** The spawner's boss died: the spawner rests for the rechallenge cooldown. */
    public void onBossDefeated(UUID boss) {
        if (boss.equals(this.activeBoss)) {
            this.activeBoss = null;
            this.cooldownUntil = this.level == null ? 0L : this.level.getGameTime() + ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get();
            setChanged();
        }
    }

    /** The spawner's boss left the world without dying: the spawner may summon again. */
    public void onBossDestroyed(UUID boss) {
        if (boss.equals(this.activeBoss)) {
            this.activeBoss = null;
            setChanged();
        }
    }

    @Override
    public void onLoad() {
        if (this.level instanceof ServerLevel serverLevel) {
            MiniBossSpawnerCleanupData.apply(serverLevel, this.worldPosition, this);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MiniBossSpawnerBlockEntity spawner) {
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % CHECK_INTERVAL_TICKS != 0
                || spawner.bossType == null || spawner.activeBoss != null || level.getGameTime() < spawner.cooldownUntil) {
            return;
        }
        boolean playerNear = !serverLevel.getEntitiesOfClass(Player.class, new AABB(pos).inflate(ACTIVATION_RANGE),
                player -> !player.isSpectator() && player.distanceToSqr(Vec3.atCenterOf(pos)) <= ACTIVATION_RANGE * ACTIVATION_RANGE).isEmpty();
        Entity created = playerNear ? BuiltInRegistries.ENTITY_TYPE.get(spawner.bossType).create(level) : null;
        if (!(created instanceof MiniBossEntity boss)) {
            return;
        }
        boss.setPos(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
        boss.bindSpawner(pos);
        if (EntitySpawnSafety.isLoadedAndCollisionFree(serverLevel, boss) && level.addFreshEntity(boss)) {
            spawner.activeBoss = boss.getUUID();
            spawner.setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.bossType != null) {
            tag.putString("BossType", this.bossType.toString());
        }
        if (this.activeBoss != null) {
            tag.putUUID("ActiveBoss", this.activeBoss);
        }
        tag.putLong("CooldownUntil", this.cooldownUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.bossType = tag.contains("BossType") ? ResourceLocation.tryParse(tag.getString("BossType")) : null;
        this.activeBoss = tag.hasUUID("ActiveBoss") ? tag.getUUID("ActiveBoss") : null;
        this.cooldownUntil = tag.getLong("CooldownUntil");
    }
}
