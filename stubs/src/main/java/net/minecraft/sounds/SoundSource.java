package net.minecraft.sounds;

/**
 * Stand-in for Minecraft's SoundSource, not the class: the volume channel of a sound.
 */
public enum SoundSource {
    MUSIC,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    BLOCKS
}
