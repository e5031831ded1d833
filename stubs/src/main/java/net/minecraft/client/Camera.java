package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Camera, not the class: where the client views the world from, and the
 * angles (degrees) of the last frame.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;

    public Vec3 getPosition() {
        return this.position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public float getYRot() {
        return this.yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public float getRoll() {
        return this.roll;
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }
}
