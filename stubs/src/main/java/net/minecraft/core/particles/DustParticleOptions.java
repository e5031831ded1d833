package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustParticleOptions, not the class: a dust particle of one colour and
 * size.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    private static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(ResourceLocation.withDefaultNamespace("dust")) {
    };

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return DUST;
    }
}
