/*
 * Backs a PathfinderMob away from its live target while the target stands within a set distance.
 * canUse finds a flee point and arms a retry delay, and start sends navigation there.
 * canContinueToUse holds only while the target stays close and the path is unfinished, and stop
 * drops the point and halts navigation. The supplier can freeze the goal, and the MOVE flag keeps
 * other movement goals from running with it.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * 距离维持：目标过近时后退（约 8 格范围内的远离点），拉开后恢复追击。
 * <p>
 * 调度策略：
 * <ul>
 *   <li>目标丢失 / 死亡 → 不进入</li>
 *   <li>当前距离 {@code > minDistance} → 不进入（不会乱走）</li>
 *   <li>每次尝试后间隔 30 tick 再找逃跑点，{@link PathfinderMob#getNavigation()} 直接走</li>
 * </ul>
 */
public class KeepDistanceGoal extends Goal {

    private static final int RETREAT_RADIUS = 8;
    private static final int RETREAT_VERTICAL = 4;
    private static final int RETRY_TICKS = 30;

    private final PathfinderMob mob;
    private final double minDistanceSqr;
    private final double speedModifier;
    private final BooleanSupplier movementLocked;

    /**
     * Counts down once per canUse call; while it is above zero, canUse refuses without looking at
     * the target, even while movement is locked.
     */
    private int retryDelay;
    private Vec3 retreatTarget;

    public KeepDistanceGoal(PathfinderMob mob, double minDistance, double speedModifier, BooleanSupplier movementLocked) {
        this.mob = mob;
        // Stored squared so the checks can use distanceToSqr without a root: a minDistance of 4
        // gives 16, so a target 3 blocks away (9) triggers the retreat.
        this.minDistanceSqr = minDistance * minDistance;
        this.speedModifier = speedModifier;
        this.movementLocked = movementLocked;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    public KeepDistanceGoal(PathfinderMob mob, double minDistance, double speedModifier) {
        this(mob, minDistance, speedModifier, () -> false);
    }

    @Override
    public boolean canUse() {
        if (this.retryDelay > 0) {
            this.retryDelay--;
            return false;
        }
        if (this.movementLocked.getAsBoolean()) {
            return false;
        }
        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (this.mob.distanceToSqr(target) > this.minDistanceSqr) {
            return false;
        }
        // The delay is armed before the search, so a failed search also waits RETRY_TICKS calls
        // before trying again.
        this.retryDelay = RETRY_TICKS;
        this.retreatTarget = DefaultRandomPos.getPosAway(this.mob, RETREAT_RADIUS, RETREAT_VERTICAL, target.position());
        return this.retreatTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null
                && target.isAlive()
                && !this.movementLocked.getAsBoolean()
                && this.mob.distanceToSqr(target) <= this.minDistanceSqr
                && !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        // retreatTarget is non-null here because canUse only returns true when the search found a
        // point.
        this.mob.getNavigation().moveTo(this.retreatTarget.x, this.retreatTarget.y, this.retreatTarget.z, this.speedModifier);
    }

    @Override
    public void stop() {
        this.retreatTarget = null;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target != null) {
            this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }
}
