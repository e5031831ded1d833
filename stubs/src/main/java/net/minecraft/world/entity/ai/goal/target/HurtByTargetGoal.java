package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Stand-in for Minecraft's HurtByTargetGoal, not the class: the mob takes whoever last hurt it as
 * its target; when set to alert others, mobs of its class within its follow range (10 blocks up
 * and down) that have no target take the same one.
 */
public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;
    private boolean alertSameType;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        this.alertSameType = true;
        return this;
    }

    @Override
    public boolean canUse() {
        return this.mob.getLastHurtByMobTimestamp() != this.timestamp && canAttack(this.mob.getLastHurtByMob());
    }

    @Override
    public void start() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        this.mob.setTarget(attacker);
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        if (this.alertSameType) {
            double range = getFollowDistance();
            for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(), this.mob.getBoundingBox().inflate(range, 10.0D, range),
                    other -> other != this.mob && other.getTarget() == null)) {
                other.setTarget(attacker);
            }
        }
        super.start();
    }
}
