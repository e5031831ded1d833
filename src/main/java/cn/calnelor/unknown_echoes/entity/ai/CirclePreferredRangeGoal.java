/*
 * Moves a mob sideways around its target so it stays near a preferred radius. canUse requires
 * movement to be unlocked and a living target within engageDistance. On each attempt it arms a
 * 90-poll retry delay and picks a point about 81 degrees around the target from the mob's current
 * bearing. start sends navigation there. The run ends after 50 ticks, on arrival, when movement
 * locks, or when the target is lost, and stop clears the point and halts navigation. The goal
 * holds the MOVE flag, so it competes with other movement goals.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Keeps a mob circling its target at a preferred radius while its movement is not locked. */
public class CirclePreferredRangeGoal extends Goal {
	private static final int MAX_DURATION_TICKS = 50;
	private static final int RETRY_TICKS = 90;
	private static final int SEARCH_RADIUS = 16;
	private static final int SEARCH_VERTICAL = 5;
	/**
	 * 0.45π, about 81 degrees of arc around the target for each move.
	 */
	private static final double ARC_STEP = Math.PI * 0.45;

	private final PathfinderMob mob;
	private final double engageDistance;
	private final double preferredDistance;
	private final double speedModifier;
	private final BooleanSupplier movementLocked;

	private int retryDelay;
	private int runTicks;
	private Vec3 circleTarget;

	public CirclePreferredRangeGoal(PathfinderMob mob, double engageDistance, double preferredDistance,
			double speedModifier, BooleanSupplier movementLocked) {
		this.mob = mob;
		this.engageDistance = engageDistance;
		this.preferredDistance = preferredDistance;
		this.speedModifier = speedModifier;
		this.movementLocked = movementLocked;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		if (this.retryDelay > 0) {
			this.retryDelay--;
			return false;
		}

		if (this.movementLocked.getAsBoolean()) return false;
		LivingEntity target = this.mob.getTarget();
		if (target == null || !target.isAlive()) return false;
		if (this.mob.distanceToSqr(target) > this.engageDistance * this.engageDistance) return false;

		// The delay is set before the search, so a failed search also waits 90 polls.
		this.retryDelay = RETRY_TICKS;
		this.circleTarget = this.findCircleTarget(target);
		return this.circleTarget != null;
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = this.mob.getTarget();
		return this.runTicks > 0
				&& target != null
				&& target.isAlive()
				&& !this.movementLocked.getAsBoolean()
				&& !this.mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		this.runTicks = MAX_DURATION_TICKS;
		this.mob.getNavigation().moveTo(this.circleTarget.x, this.circleTarget.y, this.circleTarget.z,
				this.speedModifier);
	}

	@Override
	public void stop() {
		this.circleTarget = null;
		this.runTicks = 0;
		// Stopping navigation here means a lock or a lost target halts the mob at once instead of
		// letting it finish the path.
		this.mob.getNavigation().stop();
	}

	@Override
	public void tick() {
		this.runTicks--;
		LivingEntity target = this.mob.getTarget();
		if (target != null) this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
	}

	private Vec3 findCircleTarget(LivingEntity target) {
		Vec3 awayFromTarget = this.mob.position().subtract(target.position());
		// When the mob stands on the target's position the bearing is undefined, so a random angle
		// is used.
		double angle = awayFromTarget.horizontalDistanceSqr() < 0.0001
				? this.mob.getRandom().nextDouble() * Math.PI * 2.0
				: Math.atan2(awayFromTarget.z, awayFromTarget.x);
		double direction = this.mob.getRandom().nextBoolean() ? 1.0 : -1.0;
		// The random sign picks clockwise or counter-clockwise, which varies the orbit direction.
		angle += direction * ARC_STEP;

		// Suppose the mob is due east (+x) of the target, preferredDistance is 6, and the sign is
		// +1. The angle becomes 81 degrees, so the desired point is about (0.94, 0, 5.93) from the
		// target.
		Vec3 desired = target.position().add(
				Math.cos(angle) * this.preferredDistance,
				0.0,
				Math.sin(angle) * this.preferredDistance);
		// This can return null when no land position is found, and canUse then reports false.
		return LandRandomPos.getPosTowards(this.mob, SEARCH_RADIUS, SEARCH_VERTICAL, desired);
	}
}
