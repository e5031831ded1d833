package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's RandomPos, not the class: picks a random spot around a mob for its
 * goals. Up to ten tries: a spot within the horizontal range (inside the given angle of a
 * direction, when there is one) and the vertical range; on land the spot rises out of blocks that
 * block motion and drops onto the first such block below it, and the mob must fit there, within
 * its home when it has one.
 */
final class RandomPos {
    private RandomPos() {
    }

    @Nullable
    static Vec3 generate(PathfinderMob mob, int horizontal, int vertical, int yOffset, @Nullable Vec3 direction, double maxAngle, boolean land) {
        RandomSource random = mob.getRandom();
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = direction == null || direction.x * direction.x + direction.z * direction.z < 1.0E-8D
                    ? random.nextDouble() * Math.PI * 2.0D
                    : Math.atan2(direction.z, direction.x) + (random.nextDouble() * 2.0D - 1.0D) * maxAngle;
            double distance = Math.sqrt(random.nextDouble()) * horizontal;
            BlockPos pos = mob.blockPosition().offset((int) Math.round(Math.cos(angle) * distance),
                    random.nextInt(2 * vertical + 1) - vertical + yOffset, (int) Math.round(Math.sin(angle) * distance));
            if (land) {
                pos = ground(mob, pos, vertical);
            }
            if (pos != null && fits(mob, pos) && mob.isWithinRestriction(pos)) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos ground(PathfinderMob mob, BlockPos pos, int vertical) {
        for (int i = 0; i < 2 * vertical && mob.level().getBlockState(pos).blocksMotion(); i++) {
            pos = pos.above();
        }
        for (int i = 0; i <= 2 * vertical; i++) {
            if (mob.level().getBlockState(pos.below()).blocksMotion()) {
                return pos;
            }
            pos = pos.below();
        }
        return null;
    }

    private static boolean fits(PathfinderMob mob, BlockPos pos) {
        double half = mob.getBbWidth() / 2.0D;
        Vec3 bottom = Vec3.atBottomCenterOf(pos);
        return mob.level().noCollision(mob, new AABB(bottom.x - half, bottom.y, bottom.z - half,
                bottom.x + half, bottom.y + mob.getBbHeight(), bottom.z + half));
    }
}
