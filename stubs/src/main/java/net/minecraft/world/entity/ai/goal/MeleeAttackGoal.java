package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's MeleeAttackGoal, not the class: a mob with a target walks at it and,
 * once its box (widened by 0.83 on each side) meets the target's, strikes it every 20 ticks
 * through doHurtTarget. Unless it follows targets it can't see, it gives up when its path ends.
 */
public class MeleeAttackGoal extends Goal {
    private static final double REACH = 0.828D;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The game's goal checks at most once per 20 ticks and starts only when a path to the
        // target or melee reach exists; this stub starts for any living target.
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive()
                || target instanceof Player player && (player.isSpectator() || player.isCreative())) {
            return false;
        }
        return this.followingTargetEvenIfNotSeen || !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.mob.getTarget(), this.speedModifier);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        LivingEntity target = this.mob.getTarget();
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) {
            this.mob.setTarget(null);
        }
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            return;
        }
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--this.ticksUntilNextPathRecalculation <= 0
                && (this.followingTargetEvenIfNotSeen || this.mob.getSensing().hasLineOfSight(target))) {
            this.ticksUntilNextPathRecalculation = 4 + this.mob.getRandom().nextInt(7);
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        if (this.ticksUntilNextAttack <= 0 && this.mob.getBoundingBox().inflate(REACH, 0.0D, REACH).intersects(target.getBoundingBox())
                && this.mob.getSensing().hasLineOfSight(target)) {
            this.ticksUntilNextAttack = 20;
            // The game's goal also swings the mob's main hand here and marks the mob aggressive
            // while it runs; this stub does neither.
            this.mob.doHurtTarget(target);
        }
    }
}
