package net.minecraft.world.phys;

/**
 * Stand-in for Minecraft's HitResult, not the class: where a ray ended, and what it met.
 */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return this.location;
    }

    public abstract Type getType();

    /** What a ray met. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
