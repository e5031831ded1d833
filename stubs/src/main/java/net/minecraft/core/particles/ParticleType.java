package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ParticleType, not the class: a kind of particle, named by its id.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    protected ParticleType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
