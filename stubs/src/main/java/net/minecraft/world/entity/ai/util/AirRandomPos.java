package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's AirRandomPos, not the class: a random spot in the air where a flying
 * mob fits, toward a point.
 */
public final class AirRandomPos {
    private AirRandomPos() {
    }

    /** A spot within the given angle of the way toward a point, raised by the offset. */
    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, int yOffset, Vec3 towards, double maxAngle) {
        return RandomPos.generate(mob, horizontal, vertical, yOffset, towards.subtract(mob.position()), maxAngle, false);
    }
}
