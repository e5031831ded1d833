package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustParticleOptions, not the class: a coloured dust particle, its
 * colour (red, green, blue from 0 to 1) and its size.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    /** The dust particle's type. */
    public static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(ResourceLocation.withDefaultNamespace("dust")) {
    };

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return TYPE;
    }
}
