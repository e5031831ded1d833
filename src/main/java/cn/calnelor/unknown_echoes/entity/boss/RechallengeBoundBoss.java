/*
 * Ties a rechallenge boss to the altar that summoned it and keeps that tie checked while the boss
 * exists. Implementors supply the boss kind and store the altar position; the default methods save
 * and load that position as a long in NBT and report presence and defeat to
 * `MainBossRechallengeData`. While bound, `tickRechallengeBinding` checks the altar each time it
 * is called and either freezes the boss, removes it, or leaves it alone.
 * `isRechallengeCombatBlocked` answers the same question without acting on the boss.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface RechallengeBoundBoss {
    /**
     * Result of the binding checks: UNAVAILABLE freezes the boss, INVALID removes it, and VALID
     * lets it carry on.
     */
    enum BindingState {
        UNBOUND,
        UNAVAILABLE,
        INVALID,
        VALID
    }

    String RECHALLENGE_ALTAR_TAG = "RechallengeAltar";

    MainBossRechallengeData.BossKind rechallengeKind();

    @Nullable
    BlockPos rechallengeAltar();

    void bindRechallengeAltar(BlockPos altarPos);

    /**
     * 重挑战绑定召唤祭坛与竞技场中心；默认忽略竞技场参数、仅绑定祭坛。
     */
    default void bindRechallengeArena(BlockPos altarPos, BlockPos arenaCenter) {
        // This default ignores `arenaCenter`.
        bindRechallengeAltar(altarPos);
    }

    default void saveRechallengeBinding(CompoundTag tag) {
        BlockPos pos = rechallengeAltar();
        // With no altar bound, nothing is written, so a boss that was unbound stays unbound after
        // loading.
        if (pos != null) {
            tag.putLong(RECHALLENGE_ALTAR_TAG, pos.asLong());
        }
    }

    default void loadRechallengeBinding(CompoundTag tag) {
        // The binding is only restored when the key holds a long tag.
        if (tag.contains(RECHALLENGE_ALTAR_TAG, Tag.TAG_LONG)) {
            bindRechallengeAltar(BlockPos.of(tag.getLong(RECHALLENGE_ALTAR_TAG)));
        }
    }

    default void finishRechallenge(ServerLevel level) {
        BlockPos pos = rechallengeAltar();
        // Defeat is reported only when an altar is bound and the implementor is an entity, keyed
        // by its UUID.
        if (pos != null && this instanceof Entity boss) {
            MainBossRechallengeData.onBossDefeated(level, pos, rechallengeKind(), boss.getUUID());
        }
    }

    default boolean registerRechallengePresence(ServerLevel level) {
        // An implementor that is not an entity counts as registered.
        return this instanceof Entity boss
                ? MainBossRechallengeData.onBossAdded(level, boss)
                : true;
    }

    /**
     * Returns true when this call froze or discarded the boss, and false when there is no altar,
     * the implementor is not an entity, or the binding is valid.
     */
    default boolean tickRechallengeBinding(ServerLevel level) {
        BlockPos pos = rechallengeAltar();
        if (pos == null || !(this instanceof Entity boss)) return false;

        BindingState state;
        // An unloaded altar chunk makes the binding unavailable rather than invalid, so the boss
        // waits instead of being removed.
        if (!level.hasChunkAt(pos)) {
            state = BindingState.UNAVAILABLE;
        } else if (!rechallengeKind().isAltarState(level.getBlockState(pos))) {
            state = BindingState.INVALID;
        } else if (!rechallengeKind().isRealBossEntity(boss)) {
            // Entities that are not the real boss are not checked against the registry.
            state = BindingState.VALID;
        } else {
            // The real boss stays only while the data holds an active binding for this altar, kind
            // and UUID.
            state = MainBossRechallengeData.hasActiveBinding(level, pos, rechallengeKind(), boss.getUUID())
                    ? BindingState.VALID : BindingState.INVALID;
        }

        if (state == BindingState.UNAVAILABLE) {
            // A Mob also loses its target and path, so it cannot move toward anyone while frozen.
            if (boss instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
                mob.setDeltaMovement(Vec3.ZERO);
            } else {
                boss.setDeltaMovement(Vec3.ZERO);
            }
            return true;
        }

        if (state == BindingState.INVALID) {
            // The data is notified before the entity is discarded.
            MainBossRechallengeData.onBossDestroyed(level, boss);
            boss.discard();
            return true;
        }

        return false;
    }

    /**
     * Makes the same checks as the binding tick but changes nothing; true when the altar chunk is
     * unloaded, the altar block no longer matches, or the real boss lacks an active binding.
     */
    default boolean isRechallengeCombatBlocked(ServerLevel level) {
        BlockPos pos = rechallengeAltar();
        if (pos == null || !(this instanceof Entity boss)) return false;
        if (!level.hasChunkAt(pos)) return true;
        if (!rechallengeKind().isAltarState(level.getBlockState(pos))) return true;
        return rechallengeKind().isRealBossEntity(boss)
                && !MainBossRechallengeData.hasActiveBinding(level, pos, rechallengeKind(), boss.getUUID());
    }
}
