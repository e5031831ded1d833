package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustColorTransitionOptions, not the class: dust of a size that fades
 * from one colour to another (RGB 0 to 1).
 */
public record DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST_COLOR_TRANSITION;
    }
}
