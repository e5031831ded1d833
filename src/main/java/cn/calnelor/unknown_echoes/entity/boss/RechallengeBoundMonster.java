package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.mob.EchoMonster;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A main boss of the realms in its plainest form, bound to the rechallenge altar that summoned it:
 * the altar's record decides whether it may stay when it enters the level, an altar that is
 * unloaded freezes it and one that is gone removes it, it neither deals nor takes blows while
 * the binding does not hold, and its defeat starts the altar's cooldown. The players who struck it
 * and stand within the reward radius when it dies have its defeat recorded (which its altar reads
 * to give them its echo), and its core drops; a clone or an illusion records nothing.
 */
public abstract class RechallengeBoundMonster extends EchoMonster implements RechallengeBoundBoss {
    private final MainBossRechallengeData.BossKind kind;
    private final ResourceLocation bossId;
    private final ItemLike core;
    private final Set<UUID> participants = new HashSet<>();
    @Nullable
    private BlockPos rechallengeAltar;

    protected RechallengeBoundMonster(EntityType<? extends RechallengeBoundMonster> type, Level level,
                                      MainBossRechallengeData.BossKind kind, ResourceLocation bossId, ItemLike core) {
        super(type, level);
        this.kind = kind;
        this.bossId = bossId;
        this.core = core;
    }

    @Override
    public MainBossRechallengeData.BossKind rechallengeKind() {
        return this.kind;
    }

    @Override
    @Nullable
    public BlockPos rechallengeAltar() {
        return this.rechallengeAltar;
    }

    @Override
    public void bindRechallengeAltar(BlockPos altarPos) {
        this.rechallengeAltar = altarPos.immutable();
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (level() instanceof ServerLevel level && !registerRechallengePresence(level)) {
            discard();
        }
    }

    @Override
    public void aiStep() {
        // A dead body lies through its death ticks; its defeat has already freed the altar.
        if (!isDeadOrDying() && level() instanceof ServerLevel level && tickRechallengeBinding(level)) {
            return;
        }
        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level() instanceof ServerLevel level && isRechallengeCombatBlocked(level)) {
            return false;
        }
        // The striker is counted before the blow lands, so the killing blow's player counts too.
        if (source.getEntity() instanceof ServerPlayer player && !player.isSpectator()) {
            BossNbtData.addParticipant(this.participants, player.getUUID());
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return !(level() instanceof ServerLevel level && isRechallengeCombatBlocked(level)) && super.doHurtTarget(target);
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = this.dead;
        super.die(source);
        if (!wasDead && this.dead && level() instanceof ServerLevel level) {
            finishRechallenge(level);
            rewardParticipants(level);
        }
    }

    /** Records the defeat for each participant within the reward radius; the core drops once if any. */
    private void rewardParticipants(ServerLevel level) {
        if (!this.kind.isRealBossEntity(this)) {
            return;
        }
        double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
        List<ServerPlayer> rewarded = level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(radius), player -> !player.isSpectator()
                && this.participants.contains(player.getUUID()) && player.distanceToSqr(this) <= radius * radius);
        for (ServerPlayer player : rewarded) {
            if (!EchoAbilityManager.markBossDefeated(player, this.bossId)) {
                player.sendSystemMessage(Component.translatable("message.unknown_echoes.progress_record.full"));
            }
        }
        if (!rewarded.isEmpty()) {
            BossMaterialRewards.drop(this, new ItemStack(this.core));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        saveRechallengeBinding(tag);
        ListTag participantsTag = new ListTag();
        this.participants.forEach(uuid -> participantsTag.add(NbtUtils.createUUID(uuid)));
        tag.put("Participants", participantsTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadRechallengeBinding(tag);
        BossNbtData.loadUuids(tag, "Participants", this.participants, BossNbtData.MAX_PARTICIPANTS);
    }
}
