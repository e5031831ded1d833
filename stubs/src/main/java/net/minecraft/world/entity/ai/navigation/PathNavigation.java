package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's PathNavigation, not the class: takes a mob to a position or an entity.
 * There is no real pathfinding: the path is the straight line, which a solid block in the way
 * blocks, and each tick the mob's move control is sent toward the end (an entity's current
 * position) until the mob is there.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /** Sets off toward the position; false, with no path, when a solid block stands in the straight way. */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        Vec3 from = this.mob.position().add(0.0D, 0.5D, 0.0D);
        if (this.mob.level().clip(new ClipContext(from, new Vec3(x, y + 0.5D, z), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.mob))
                .getType() != HitResult.Type.MISS) {
            stop();
            return false;
        }
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        if (!moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier)) {
            return false;
        }
        this.targetEntity = entity;
        return true;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean isDone() {
        return this.target == null;
    }

    public void stop() {
        this.target = null;
        this.targetEntity = null;
    }

    public void tick() {
        if (this.target == null) {
            return;
        }
        if (this.targetEntity != null) {
            this.target = this.targetEntity.position();
        }
        if (reached(this.target.subtract(this.mob.position()))) {
            stop();
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.target.x, this.target.y, this.target.z, this.speedModifier);
    }

    /** Whether the mob is close enough to the end, given the offset from the mob to it. */
    protected boolean reached(Vec3 offset) {
        double reach = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0D : 0.75D - this.mob.getBbWidth() / 2.0D;
        return offset.x * offset.x + offset.z * offset.z < reach * reach && Math.abs(offset.y) < 1.0D;
    }
}
