package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Camera, not the class: where the client views the world from.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return this.position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
