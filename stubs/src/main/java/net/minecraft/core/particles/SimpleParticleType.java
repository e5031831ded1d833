package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's SimpleParticleType, not the class: a particle with no settings, which
 * is its own options.
 */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation id) {
        super(id);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
