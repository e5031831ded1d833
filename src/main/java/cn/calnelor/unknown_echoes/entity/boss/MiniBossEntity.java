package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.block.boss.MiniBossSpawnerBlockEntity;
import cn.calnelor.unknown_echoes.config.ServerConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * The base of the mini-bosses. A mini-boss holds an arena around its anchor (where it was first
 * seen, or the spawner that summoned it): players inside see its boss bar and take part in the
 * fight, as does any player who hurts it. While its guard is up, hits (but those that bypass
 * invulnerability) do nothing and the attacker is told why, and its mechanic guidance shows the
 * way to what lowers the guard. Out of combat it heals. On death every participant within the
 * settlement radius records the defeat, and the settlement is granted once, as a first kill when
 * any of them had not beaten it before. A spawner's boss freezes while its spawner is not loaded
 * and reports its defeat or removal back to it.
 */
public abstract class MiniBossEntity extends Monster implements GeoEntity, BossDamageGuard {
    private static final int VIEWER_UPDATE_INTERVAL = 10;

    private final ServerBossEvent bossEvent;
    private final Set<UUID> participants = new HashSet<>();
    @Nullable
    private BlockPos arenaAnchor;
    @Nullable
    private BlockPos spawnerPos;
    private int outOfCombatTicks;
    private boolean settled;

    protected MiniBossEntity(EntityType<? extends Monster> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(getDisplayName(), color, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /** The id recorded in a player's progress when the boss is defeated. */
    protected abstract ResourceLocation minibossId();

    /** How far from the anchor players count as in the arena. */
    protected abstract int arenaRadius();

    /** Whether the boss's guard is up now. */
    protected abstract boolean isDamageGuarded();

    /** The message shown to a player whose hit the guard stopped. */
    protected abstract String guardedHintKey();

    /** Grants the boss's rewards, once, when it dies. */
    protected abstract void grantSettlement(boolean firstKill);

    /** Shows the players what lowers the guard; called now and then while it is up. */
    protected void tickMechanicGuidance(ServerLevel level) {
    }

    /** The particle palette of this boss, by its registry path. */
    protected MiniBossFxTheme.Theme fxTheme() {
        return MiniBossFxTheme.of(BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath());
    }

    /** The centre of the arena. */
    protected BlockPos arenaAnchor() {
        return this.arenaAnchor != null ? this.arenaAnchor : blockPosition();
    }

    /** Players within this distance share the boss's defeat and hear its hints. */
    protected double settlementRadius() {
        return ServerConfig.BOSS_REWARD_RADIUS.get();
    }

    /** Whether the boss waits, frozen, because the spawner that summoned it is not loaded. */
    protected boolean isSpawnerBindingPaused() {
        return this.spawnerPos != null && !level().hasChunkAt(this.spawnerPos);
    }

    /** Ties the boss to the spawner that summons it; the spawner is the arena's anchor. */
    public void bindSpawner(BlockPos spawnerPos) {
        this.spawnerPos = spawnerPos.immutable();
        this.arenaAnchor = this.spawnerPos;
    }

    /** Adds a player to the fight (up to 256 players). */
    private void registerParticipant(ServerPlayer player) {
        BossNbtData.addParticipant(this.participants, player.getUUID());
    }

    @Override
    public boolean isMechanicDamageGuarded() {
        return isDamageGuarded();
    }

    @Override
    public void onMechanicDamageGuarded(DamageSource damageSource) {
        if (damageSource.getEntity() instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(guardedHintKey()), true);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (isSpawnerBindingPaused()) {
            setTarget(null);
            getNavigation().stop();
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (this.arenaAnchor == null) {
            this.arenaAnchor = blockPosition();
        }
        this.bossEvent.setProgress(getHealth() / getMaxHealth());
        if (this.tickCount % VIEWER_UPDATE_INTERVAL == 0) {
            updateArenaPlayers(level);
            if (isDamageGuarded()) {
                tickMechanicGuidance(level);
            }
        }
        this.outOfCombatTicks = OutOfCombatRegen.tick(this, this.outOfCombatTicks);
    }

    /** A player who can no longer see the boss (it unloaded, or they left) stops seeing its bar. */
    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /** Players in the arena see the bar and join the fight; the others stop seeing it. */
    private void updateArenaPlayers(ServerLevel level) {
        Vec3 anchor = Vec3.atCenterOf(arenaAnchor());
        double radius = arenaRadius();
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator() && player.position().distanceToSqr(anchor) <= radius * radius) {
                this.bossEvent.addPlayer(player);
                registerParticipant(player);
            } else {
                this.bossEvent.removePlayer(player);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof ServerPlayer player) {
            registerParticipant(player);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!this.dead || this.settled || !(level() instanceof ServerLevel level)) {
            return;
        }
        this.settled = true;
        if (source.getEntity() instanceof ServerPlayer killer) {
            registerParticipant(killer);
        }
        double radius = settlementRadius();
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, new AABB(blockPosition()).inflate(radius),
                player -> this.participants.contains(player.getUUID()) && player.distanceToSqr(this) <= radius * radius);
        boolean firstKill = false;
        for (ServerPlayer player : nearby) {
            boolean first = !EchoAbilityManager.hasDefeatedBoss(player, minibossId());
            if (!EchoAbilityManager.markBossDefeated(player, minibossId())) {
                player.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), false);
                continue;
            }
            firstKill |= first;
        }
        if (!nearby.isEmpty()) {
            grantSettlement(firstKill);
        }
        this.bossEvent.removeAllPlayers();
        if (this.spawnerPos != null) {
            MiniBossSpawnerBlockEntity.reportOutcome(level, this.spawnerPos, getUUID(), true);
        }
    }

    /** A boss taken out of the world without dying leaves its spawner free to summon again. */
    @Override
    public void discard() {
        boolean alreadyRemoved = isRemoved();
        super.discard();
        if (!alreadyRemoved && !isDeadOrDying() && level() instanceof ServerLevel level) {
            this.bossEvent.removeAllPlayers();
            if (this.spawnerPos != null) {
                MiniBossSpawnerBlockEntity.reportOutcome(level, this.spawnerPos, getUUID(), false);
            }
        }
    }

    /** The bar the arena's players see. */
    public ServerBossEvent getBossEvent() {
        return this.bossEvent;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.arenaAnchor != null) {
            tag.putIntArray("ArenaAnchor", new int[]{this.arenaAnchor.getX(), this.arenaAnchor.getY(), this.arenaAnchor.getZ()});
        }
        if (this.spawnerPos != null) {
            tag.putIntArray("SpawnerPos", new int[]{this.spawnerPos.getX(), this.spawnerPos.getY(), this.spawnerPos.getZ()});
        }
        ListTag participantTags = new ListTag();
        for (UUID participant : this.participants) {
            participantTags.add(NbtUtils.createUUID(participant));
        }
        tag.put("Participants", participantTags);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        BlockPos here = blockPosition();
        this.arenaAnchor = BossNbtData.loadPositionNear(tag, "ArenaAnchor", here, 128, 128);
        this.spawnerPos = BossNbtData.loadPositionNear(tag, "SpawnerPos", here, 128, 128);
        BossNbtData.loadUuids(tag, "Participants", this.participants, BossNbtData.MAX_PARTICIPANTS);
    }
}
