package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Stand-in for Minecraft's NearestAttackableTargetGoal, not the class: about once in 10 ticks the
 * mob looks for the nearest entity of a class within its follow range (4 blocks up and down) that
 * it may attack and, when it must, sees; that entity becomes its target.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    @Nullable
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextInt(10) != 0) {
            return false;
        }
        double range = getFollowDistance();
        this.found = this.mob.level().getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0D, range),
                        candidate -> canAttack(candidate) && this.mob.distanceToSqr(candidate) <= range * range
                                && (!this.mustSee || this.mob.getSensing().hasLineOfSight(candidate)))
                .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        return this.found != null;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.found);
        super.start();
    }
}
