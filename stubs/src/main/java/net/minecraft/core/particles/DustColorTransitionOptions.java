package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's DustColorTransitionOptions, not the class: a dust particle that fades
 * from one colour to another, with its size.
 */
public record DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) implements ParticleOptions {
    private static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION =
            new ParticleType<>(ResourceLocation.withDefaultNamespace("dust_color_transition")) {
            };

    @Override
    public ParticleType<DustColorTransitionOptions> getType() {
        return DUST_COLOR_TRANSITION;
    }
}
