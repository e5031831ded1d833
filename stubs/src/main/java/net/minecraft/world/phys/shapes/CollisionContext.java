package net.minecraft.world.phys.shapes;

/**
 * Stand-in for Minecraft's CollisionContext, not the class: who asks for a shape; the stand-in's
 * shapes do not depend on it.
 */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
