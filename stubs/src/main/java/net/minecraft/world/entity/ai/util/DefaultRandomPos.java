package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's DefaultRandomPos, not the class: a random spot on the ground near a
 * mob, away from a point.
 */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /** A spot within a quarter turn of the way away from a point. */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        return RandomPos.generate(mob, horizontal, vertical, 0, mob.position().subtract(awayFrom), Math.PI / 2.0D, true);
    }
}
