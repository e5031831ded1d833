package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustParticleOptions, not the class: a dust particle of one colour
 * (red, green and blue from 0 to 1) and size.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
