package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleOptions, not the class: a particle to show, with its settings.
 */
public interface ParticleOptions {
    ParticleType<?> getType();
}
