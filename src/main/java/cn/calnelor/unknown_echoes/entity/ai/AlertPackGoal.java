/*
 * Spreads a mob's new target to idle kin nearby. canUse fires once for each new target and is then
 * throttled for 60 polls. The goal runs for one tick only, since canContinueToUse is always false.
 * It claims no control flags, so it never blocks movement or look goals. start hands the target to
 * at most four living mobs of the exact same class that have no target and stand within the alert
 * range.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/** Once a mob acquires a target, nearby kin of the same type immediately share that aggro. */
public class AlertPackGoal extends Goal {
	private static final int RESCAN_TICKS = 60;
	private static final int MAX_ALERTED = 4;

	private final Mob mob;
	private final double alertRange;
	private int rescanDelay;
	private LivingEntity alertedFor;

	public AlertPackGoal(Mob mob, double alertRange) {
		this.mob = mob;
		this.alertRange = alertRange;
		this.setFlags(EnumSet.noneOf(Flag.class));
	}

	@Override
	public boolean canUse() {
		// The countdown advances only while canUse is polled, and it is armed only after a
		// successful check.
		if (this.rescanDelay > 0) {
			this.rescanDelay--;
			return false;
		}

		LivingEntity target = this.mob.getTarget();
		// alertedFor stops the same target from being broadcast again and again.
		if (target == null || !target.isAlive() || target == this.alertedFor) return false;

		this.rescanDelay = RESCAN_TICKS;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		return false;
	}

	@Override
	public void start() {
		LivingEntity target = this.mob.getTarget();
		if (target == null) return;
		this.alertedFor = target;

		// The box is half as tall as it is wide, and the distance check in the loop then trims it
		// to a sphere.
		AABB area = this.mob.getBoundingBox().inflate(this.alertRange, this.alertRange * 0.5, this.alertRange);
		double radiusSqr = this.alertRange * this.alertRange;
		int alerted = 0;

		for (Mob ally : this.mob.level().getEntitiesOfClass(Mob.class, area, candidate ->
				candidate != this.mob
						&& candidate.getClass() == this.mob.getClass()
						&& candidate.isAlive()
						&& candidate.getTarget() == null)) {
			if (ally.distanceToSqr(this.mob) > radiusSqr) continue;
			ally.setTarget(target);
			// The alert stops after four allies, even if more are in range.
			if (++alerted >= MAX_ALERTED) return;
		}
	}
}
