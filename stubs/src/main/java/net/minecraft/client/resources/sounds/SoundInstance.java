package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft's SoundInstance, not the class: one playing of a sound on the client.
 */
public interface SoundInstance {
    /** A random source with a fresh seed, for picking the sound's variant. */
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    /** How the sound fades with distance from the listener. */
    enum Attenuation {
        NONE,
        LINEAR
    }
}
