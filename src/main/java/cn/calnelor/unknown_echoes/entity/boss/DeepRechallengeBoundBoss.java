/*
 * Default methods linking a boss to its rechallenge altar through the altar block entity's static
 * calls, keyed by the altar position and the boss entity or its UUID. A null altar position, or an
 * implementer that is not an Entity, makes every method a no-op that reports the unbound result.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.block.deep.BossRechallengeAltarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 绑定到 Boss 再挑战祭坛的 Boss：在加入、胜利和被移除时通知祭坛。
 */
public interface DeepRechallengeBoundBoss {
    @Nullable
    BlockPos deepRechallengeAltar();

    default boolean registerDeepRechallengePresence(ServerLevel level) {
        BlockPos altarPos = this.deepRechallengeAltar();
        // Unbound bosses count as registered; otherwise the altar's onBossAdded result decides.
        return altarPos == null || !(this instanceof Entity boss)
            || BossRechallengeAltarBlockEntity.onBossAdded(level, altarPos, boss);
    }

    default void finishDeepRechallenge(ServerLevel level) {
        BlockPos altarPos = this.deepRechallengeAltar();
        if (altarPos != null && this instanceof Entity boss) {
            BossRechallengeAltarBlockEntity.startCooldown(level, altarPos, boss.getUUID());
        }
    }

    default void clearDeepRechallengePresence(ServerLevel level) {
        BlockPos altarPos = this.deepRechallengeAltar();
        if (altarPos != null && this instanceof Entity boss) {
            BossRechallengeAltarBlockEntity.onBossDestroyed(level, altarPos, boss.getUUID());
        }
    }

    /**
     * @return true 表示祭坛绑定不可用或已失效（Boss 已被冻结或移除），调用方应直接返回；
     *         false 表示无绑定或绑定有效，可继续目标/技能逻辑。
     */
    default boolean tickDeepRechallengeBinding(ServerLevel level) {
        BlockPos altarPos = this.deepRechallengeAltar();
        if (altarPos == null || !(this instanceof Entity boss)) {
            return false;
        }
        var binding = BossRechallengeAltarBlockEntity.bindingState(level, altarPos, boss);
        if (binding == BossRechallengeAltarBlockEntity.BindingState.UNAVAILABLE) {
            // UNAVAILABLE freezes the boss in place: a Mob also loses its target and path, while
            // any other entity only loses its velocity.
            if (boss instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
                mob.setDeltaMovement(Vec3.ZERO);
            } else {
                boss.setDeltaMovement(Vec3.ZERO);
            }
            return true;
        }
        if (binding == BossRechallengeAltarBlockEntity.BindingState.INVALID) {
            // The altar is notified with the boss UUID, then the boss is removed.
            BossRechallengeAltarBlockEntity.onBossDestroyed(level, altarPos, boss.getUUID());
            boss.discard();
            return true;
        }
        return false;
    }

    default boolean isDeepRechallengeCombatBlocked(ServerLevel level) {
        BlockPos altarPos = this.deepRechallengeAltar();
        // Unlike tickDeepRechallengeBinding, this has no side effects, and it blocks on any
        // binding state other than VALID.
        return altarPos != null && this instanceof Entity boss
            && BossRechallengeAltarBlockEntity.bindingState(level, altarPos, boss)
                != BossRechallengeAltarBlockEntity.BindingState.VALID;
    }
}
