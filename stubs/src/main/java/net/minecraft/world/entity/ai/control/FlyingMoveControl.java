package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's FlyingMoveControl, not the class: moves a flying mob straight toward
 * the wanted position in all three axes, at its flying speed (movement speed on the ground) times
 * the modifier, with gravity off while it flies. With nothing wanted, a mob that does not hover
 * in place falls again.
 */
public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!this.moving) {
            if (!this.hoversInPlace) {
                this.mob.setNoGravity(false);
            }
            return;
        }
        this.moving = false;
        this.mob.setNoGravity(true);
        Vec3 offset = new Vec3(this.wantedX - this.mob.getX(), this.wantedY - this.mob.getY(), this.wantedZ - this.mob.getZ());
        double distance = offset.length();
        if (distance < 1.0E-4D) {
            return;
        }
        this.mob.setYRot((float) Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0F);
        double base = this.mob.onGround() ? this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)
                : this.mob.getAttributeValue(Attributes.FLYING_SPEED);
        this.mob.setDeltaMovement(offset.scale(Math.min(distance, this.speedModifier * base) / distance));
    }
}
