/*
 * Makes a PathfinderMob flee its live target once, after its health falls to a fraction of its
 * maximum. canUse checks health and target and picks an escape point. start marks the goal spent,
 * arms a 70-tick cap and sends navigation there, and tick counts that cap down. The run ends when
 * the cap runs out, the path finishes or movement is locked. Flying navigators try an air point
 * first and fall back to the ground search.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.util.AirRandomPos;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * 低血撤离：血量跌破阈值后脱离近距离，拉开一段距离后恢复追击。
 * <p>
 * 与 {@link KeepDistanceGoal} 的区别：本目标只触发一次逃脱（血量 &lt;= 阈值）。
 */
public class RetreatWhenLowGoal extends Goal {

    private static final int ESCAPE_RADIUS = 12;
    private static final int ESCAPE_VERTICAL = 6;
    private static final int MAX_DURATION_TICKS = 70;

    private final PathfinderMob mob;
    private final float healthFraction;
    private final double speedModifier;
    private final BooleanSupplier movementLocked;
    /** 记录是否已触发过；只逃脱一次，之后不再进入。 */
    private boolean spent;
    private int runTicks;
    private Vec3 escapeTarget;

    public RetreatWhenLowGoal(PathfinderMob mob, float healthFraction, double speedModifier, BooleanSupplier movementLocked) {
        this.mob = mob;
        this.healthFraction = healthFraction;
        this.speedModifier = speedModifier;
        this.movementLocked = movementLocked;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    public RetreatWhenLowGoal(PathfinderMob mob, float healthFraction, double speedModifier) {
        this(mob, healthFraction, speedModifier, () -> false);
    }

    @Override
    public boolean canUse() {
        if (this.spent || this.movementLocked.getAsBoolean()) {
            return false;
        }
        // The threshold is inclusive: at 100 max health and a fraction of 0.3, the goal may fire
        // at 30 health but not at 31.
        if (this.mob.getHealth() > this.mob.getMaxHealth() * this.healthFraction) {
            return false;
        }
        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        // spent is only set in start, so if no escape point is found the goal stays eligible and
        // searches again on the next call.
        this.escapeTarget = findEscapeTarget(target);
        return this.escapeTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The target is not rechecked here, so the escape runs on even if the target dies or is
        // dropped.
        return this.runTicks > 0
                && !this.movementLocked.getAsBoolean()
                && !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.spent = true;
        this.runTicks = MAX_DURATION_TICKS;
        this.mob.getNavigation().moveTo(this.escapeTarget.x, this.escapeTarget.y, this.escapeTarget.z, this.speedModifier);
    }

    @Override
    public void stop() {
        this.escapeTarget = null;
        this.runTicks = 0;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        this.runTicks--;
    }

    private Vec3 findEscapeTarget(LivingEntity from) {
        if (this.mob.getNavigation() instanceof FlyingPathNavigation) {
            Vec3 away = this.mob.position().subtract(from.position());
            // A near-zero horizontal offset means the mob is almost straight above or below the
            // target, where the away vector has no horizontal direction, so a fixed +X heading is
            // used. Otherwise the away vector is scaled to 12: a target 10 blocks west on the same
            // level aims the search 12 blocks further east.
            Vec3 heading = away.horizontalDistanceSqr() < 0.0001
                    ? new Vec3(ESCAPE_RADIUS, 0.0, 0.0)
                    : away.normalize().scale(ESCAPE_RADIUS);
            Vec3 airTarget = AirRandomPos.getPosTowards(
                this.mob,
                ESCAPE_RADIUS,
                ESCAPE_VERTICAL,
                0,
                this.mob.position().add(heading),
                Math.PI / 2.0);
            if (airTarget != null) {
                return airTarget;
            }
        }
        return DefaultRandomPos.getPosAway(this.mob, ESCAPE_RADIUS, ESCAPE_VERTICAL, from.position());
    }
}
