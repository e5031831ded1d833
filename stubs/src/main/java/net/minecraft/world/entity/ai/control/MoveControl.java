package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's MoveControl, not the class: turns a wanted position into motion. On
 * the tick after a position is wanted, a walking mob faces it and walks toward it at its movement
 * speed times the modifier (never past it); the wish then lapses until it is set again.
 */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.moving = true;
    }

    public void tick() {
        if (!this.moving) {
            return;
        }
        this.moving = false;
        Vec3 offset = new Vec3(this.wantedX - this.mob.getX(), 0.0D, this.wantedZ - this.mob.getZ());
        double distance = offset.length();
        if (distance < 1.0E-4D) {
            return;
        }
        this.mob.setYRot((float) Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0F);
        double speed = Math.min(distance, this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        Vec3 step = offset.scale(speed / distance);
        this.mob.setDeltaMovement(step.x, this.mob.getDeltaMovement().y, step.z);
    }
}
