/*
 * Makes a mob run from the nearest living Enemy within its detection range. canUse scans at most
 * once every 10 polls and stores the threat. It then picks an escape point, trying an airborne
 * point first for mobs that use flying navigation and otherwise a ground point away from the
 * threat. start walks the mob there. tick raises the speed to the sprint modifier whenever the
 * threat is closer than 7 blocks and drops it back otherwise. The goal runs until navigation
 * finishes, and stop clears the stored threat and point.
 */
package cn.calnelor.unknown_echoes.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.util.AirRandomPos;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Retreats from the nearest hostile mob within detection range, sprinting when it gets close. */
public class FleeThreatGoal extends Goal {
	private static final int SCAN_INTERVAL_TICKS = 10;
	private static final int ESCAPE_RADIUS = 14;
	private static final int ESCAPE_VERTICAL = 7;
	/**
	 * 7 blocks, squared to compare against distanceToSqr.
	 */
	private static final double SPRINT_DISTANCE_SQR = 7.0 * 7.0;

	private final PathfinderMob mob;
	private final double detectRange;
	private final double walkSpeedModifier;
	private final double sprintSpeedModifier;

	private int scanDelay;
	private LivingEntity threat;
	private Vec3 escapeTarget;

	public FleeThreatGoal(PathfinderMob mob, double detectRange, double walkSpeedModifier,
			double sprintSpeedModifier) {
		this.mob = mob;
		this.detectRange = detectRange;
		this.walkSpeedModifier = walkSpeedModifier;
		this.sprintSpeedModifier = sprintSpeedModifier;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		if (this.scanDelay > 0) {
			this.scanDelay--;
			return false;
		}
		// The delay is re-armed before scanning, so the next scan waits 10 polls whether or not a
		// threat was found.
		this.scanDelay = SCAN_INTERVAL_TICKS;
		this.threat = this.nearestThreat();
		if (this.threat == null) return false;
		this.escapeTarget = this.findEscapeTarget(this.threat);
		return this.escapeTarget != null;
	}

	@Override
	public boolean canContinueToUse() {
		// The goal keeps running until the path ends, even if the threat dies or leaves range.
		return !this.mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		this.mob.getNavigation().moveTo(this.escapeTarget.x, this.escapeTarget.y, this.escapeTarget.z,
				this.walkSpeedModifier);
	}

	@Override
	public void stop() {
		this.threat = null;
		this.escapeTarget = null;
	}

	@Override
	public void tick() {
		if (this.threat == null) return;
		double distanceSqr = this.mob.distanceToSqr(this.threat);
		// Speed is re-chosen every tick, so the mob sprints only while the threat is inside 7
		// blocks.
		this.mob.getNavigation().setSpeedModifier(distanceSqr < SPRINT_DISTANCE_SQR
				? this.sprintSpeedModifier : this.walkSpeedModifier);
	}

	private LivingEntity nearestThreat() {
		AABB area = this.mob.getBoundingBox().inflate(this.detectRange, this.detectRange * 0.5, this.detectRange);
		// The search starts at range squared, so box corners beyond the range never count. Because
		// the comparison is strict, the first candidate wins a tie.
		double nearestDistance = this.detectRange * this.detectRange;
		LivingEntity nearest = null;
		for (var candidate : this.mob.level().getEntitiesOfClass(Mob.class, area,
				entity -> entity instanceof Enemy && entity.isAlive())) {
			double distance = candidate.distanceToSqr(this.mob);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = candidate;
			}
		}
		return nearest;
	}

	private Vec3 findEscapeTarget(LivingEntity source) {
		if (this.mob.getNavigation() instanceof FlyingPathNavigation) {
			Vec3 direction = this.mob.position().subtract(source.position());
			// If both mobs share the same x/z, the direction is undefined, so the mob heads 14
			// blocks along +x.
			Vec3 heading = direction.horizontalDistanceSqr() < 0.0001 ? new Vec3(ESCAPE_RADIUS, 0.0, 0.0)
					: direction.normalize().scale(ESCAPE_RADIUS);
			Vec3 airTarget = AirRandomPos.getPosTowards(this.mob, ESCAPE_RADIUS, ESCAPE_VERTICAL, 0,
					this.mob.position().add(heading), Math.PI / 2.0);
			if (airTarget != null) return airTarget;
		}
		// Ground fallback, also used when no air point is found. A null result here makes canUse
		// return false.
		return DefaultRandomPos.getPosAway(this.mob, ESCAPE_RADIUS, ESCAPE_VERTICAL, source.position());
	}
}
