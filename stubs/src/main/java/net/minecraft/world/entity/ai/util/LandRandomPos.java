package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's LandRandomPos, not the class: a random spot on the ground near a mob.
 */
public final class LandRandomPos {
    private LandRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return RandomPos.generate(mob, horizontal, vertical, 0, null, Math.PI, true);
    }

    /** A spot on the ground within a quarter turn of the way toward a point. */
    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards) {
        return RandomPos.generate(mob, horizontal, vertical, 0, towards.subtract(mob.position()), Math.PI / 2.0D, true);
    }
}
