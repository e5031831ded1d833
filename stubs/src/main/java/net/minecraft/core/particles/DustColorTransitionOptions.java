package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustColorTransitionOptions, not the class: a dust particle that fades
 * from one colour to another, of one size.
 */
public record DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) implements ParticleOptions {
    @Override
    public ParticleType<DustColorTransitionOptions> getType() {
        return ParticleTypes.DUST_COLOR_TRANSITION;
    }
}
