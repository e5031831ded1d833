/*
 * Sends a mob to a point beside its target while a packmate closer to that target is already on
 * it. canUse runs only when movement is unlocked and the target is alive and between 3 and 10
 * blocks away. It then arms a 50-poll retry delay and requires at least one same-class packmate,
 * within a 10-block box and aimed at the same target, to be nearer than this mob. The flank point
 * sits 4.5 blocks from the target, rotated about 99 degrees to a random side of the mob's bearing.
 * The run stops after 60 ticks, on arrival, within 3 blocks of the target, or when movement locks
 * or the target dies. tick keeps the mob facing the target.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Sends a pack member toward a point beside the target once a packmate closer to the target
 * is already engaging it.
 */
public class FlankTargetGoal extends Goal {
	private static final double FLANK_DISTANCE = 4.5;
	/**
	 * 9 is 3 blocks squared, and GIVE_UP_DISTANCE_SQR of 100 is 10 blocks squared.
	 */
	private static final double ENGAGE_DISTANCE_SQR = 9.0;
	private static final double GIVE_UP_DISTANCE_SQR = 100.0;
	private static final int RETRY_TICKS = 50;
	private static final int MAX_DURATION_TICKS = 60;
	/**
	 * The count includes this mob, so a value of 2 means one closer packmate is enough.
	 */
	private static final int MIN_PACK_SIZE = 2;
	private static final int SEARCH_RADIUS = 10;
	private static final int SEARCH_VERTICAL = 4;

	private final PathfinderMob mob;
	private final double speedModifier;
	private final BooleanSupplier movementLocked;

	private int retryDelay;
	private int runTicks;
	private Vec3 flankTarget;

	public FlankTargetGoal(PathfinderMob mob, double speedModifier) {
		// Without a supplier, movement is never treated as locked.
		this(mob, speedModifier, () -> false);
	}

	public FlankTargetGoal(PathfinderMob mob, double speedModifier, BooleanSupplier movementLocked) {
		this.mob = mob;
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
		double distanceSqr = this.mob.distanceToSqr(target);
		// Mobs already within 3 blocks, or farther than 10, do not flank.
		if (distanceSqr <= ENGAGE_DISTANCE_SQR || distanceSqr > GIVE_UP_DISTANCE_SQR) return false;
		// The delay is armed before the pack check, so a missing packmate also costs 50 polls.
		this.retryDelay = RETRY_TICKS;
		if (!this.hasPackmateEngaged(target)) return false;

		this.flankTarget = this.findFlankTarget(target);
		return this.flankTarget != null;
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = this.mob.getTarget();
		return this.runTicks > 0
				&& target != null
				&& target.isAlive()
				&& !this.movementLocked.getAsBoolean()
				&& this.mob.distanceToSqr(target) > ENGAGE_DISTANCE_SQR
				&& !this.mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		this.runTicks = MAX_DURATION_TICKS;
		this.mob.getNavigation().moveTo(this.flankTarget.x, this.flankTarget.y, this.flankTarget.z, this.speedModifier);
	}

	@Override
	public void stop() {
		this.flankTarget = null;
		this.runTicks = 0;
	}

	@Override
	public void tick() {
		this.runTicks--;
		LivingEntity target = this.mob.getTarget();
		if (target != null) this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
	}

	private boolean hasPackmateEngaged(LivingEntity target) {
		double ownDistanceSqr = this.mob.distanceToSqr(target);
		// Starts at 1 to count this mob. The first packmate nearer to the target raises it to 2,
		// which meets MIN_PACK_SIZE.
		int closer = 1;
		for (PathfinderMob packmate : this.mob.level().getEntitiesOfClass(PathfinderMob.class,
				this.mob.getBoundingBox().inflate(SEARCH_RADIUS),
				candidate -> candidate != this.mob
						&& candidate.getClass() == this.mob.getClass()
						&& candidate.isAlive()
						&& candidate.getTarget() == target)) {
			if (packmate.distanceToSqr(target) < ownDistanceSqr && ++closer >= MIN_PACK_SIZE) return true;
		}
		return false;
	}

	private Vec3 findFlankTarget(LivingEntity target) {
		Vec3 targetToMob = this.mob.position().subtract(target.position());
		double angle = Math.atan2(targetToMob.z, targetToMob.x);
		double side = this.mob.getRandom().nextBoolean() ? 1.0 : -1.0;
		// 0.55π is about 99 degrees, just past perpendicular. For a mob due east of the target
		// with side +1, the desired point is about (-0.70, 0, 4.44) from the target.
		angle += side * Math.PI * 0.55;
		Vec3 desired = target.position().add(
				Math.cos(angle) * FLANK_DISTANCE,
				0.0,
				Math.sin(angle) * FLANK_DISTANCE);
		// A null result, when no land position is found, makes canUse return false.
		return LandRandomPos.getPosTowards(this.mob, SEARCH_RADIUS, SEARCH_VERTICAL, desired);
	}
}
