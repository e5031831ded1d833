package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft's AbstractTickableSoundInstance, not the class: a sound the client ticks
 * while it plays, which may change its volume or stop itself. Nothing is heard and nothing plays
 * it; it only keeps its state.
 */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    protected float volume = 1.0F;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    private boolean stopped;

    /** @param random picks among a sound's variants; the stand-in plays no files, so it has none */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    /** One client tick while the sound plays. */
    public abstract void tick();

    protected final void stop() {
        this.stopped = true;
    }
}
