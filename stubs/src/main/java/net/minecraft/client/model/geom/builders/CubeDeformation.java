package net.minecraft.client.model.geom.builders;

/**
 * Stand-in for Minecraft's CubeDeformation, not the class: how far a cube grows out on every side.
 */
public final class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    /** This deformation grown by a further amount. */
    public CubeDeformation extend(float amount) {
        return new CubeDeformation(this.grow + amount);
    }
}
