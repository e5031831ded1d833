package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Stand-in for Minecraft's TargetGoal, not the class: a goal that picks the mob's target and
 * holds it while the target lives, stays within the follow range, is not a spectator or creative
 * player and, when the goal must see it, has not been out of sight for 60 ticks; it then drops it.
 */
public abstract class TargetGoal extends Goal {
    private static final int UNSEEN_MEMORY_TICKS = 60;
    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (!canAttack(target) || this.mob.distanceToSqr(target) > getFollowDistance() * getFollowDistance()) {
            return false;
        }
        if (this.mustSee) {
            this.unseenTicks = this.mob.getSensing().hasLineOfSight(target) ? 0 : this.unseenTicks + 1;
            return this.unseenTicks <= UNSEEN_MEMORY_TICKS;
        }
        return true;
    }

    @Override
    public void start() {
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** Whether an entity may be this mob's target: the mob's own canAttack decides. */
    protected boolean canAttack(LivingEntity target) {
        return target != null && target != this.mob && this.mob.canAttack(target);
    }
}
