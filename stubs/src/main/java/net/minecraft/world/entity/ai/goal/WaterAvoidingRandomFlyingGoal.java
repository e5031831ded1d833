package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.AirRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal, not the class: a random flight to a
 * spot in the air ahead of the mob.
 */
public class WaterAvoidingRandomFlyingGoal extends RandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        return AirRandomPos.getPosTowards(this.mob, 8, 7, 0, this.mob.position().add(this.mob.getLookAngle()), Math.PI / 2.0D);
    }
}
