package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustParticleOptions, not the class: coloured dust (RGB 0 to 1) of a
 * size.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
