package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Stand-in for Minecraft's MoveTowardsTargetGoal, not the class: a mob whose living target is
 * within the given distance walks toward where the target stood, until it gets there or the
 * target leaves that distance.
 */
public class MoveTowardsTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private final float within;

    public MoveTowardsTargetGoal(PathfinderMob mob, double speedModifier, float within) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.within = within;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive() && target.distanceToSqr(this.mob) <= (double) this.within * this.within;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone() && canUse();
    }

    @Override
    public void start() {
        LivingEntity target = this.mob.getTarget();
        this.mob.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), this.speedModifier);
    }
}
