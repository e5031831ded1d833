package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.entity.mob.EchoMonster;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A main boss of the realms in its plainest form, bound to the rechallenge altar that summoned it:
 * the altar's record decides whether it may stay when it enters the level, an altar that is
 * unloaded freezes it and one that is gone removes it, it neither deals nor takes blows while
 * the binding does not hold, and its defeat starts the altar's cooldown.
 */
public abstract class RechallengeBoundMonster extends EchoMonster implements RechallengeBoundBoss {
    private final MainBossRechallengeData.BossKind kind;
    @Nullable
    private BlockPos rechallengeAltar;

    protected RechallengeBoundMonster(EntityType<? extends RechallengeBoundMonster> type, Level level,
                                      MainBossRechallengeData.BossKind kind) {
        super(type, level);
        this.kind = kind;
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
        if (level() instanceof ServerLevel level && tickRechallengeBinding(level)) {
            return;
        }
        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !(level() instanceof ServerLevel level && isRechallengeCombatBlocked(level)) && super.hurt(source, amount);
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
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        saveRechallengeBinding(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadRechallengeBinding(tag);
    }
}
