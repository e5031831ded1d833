/*
 * A looping music layer on the music channel, relative and without attenuation, so its loudness
 * does not depend on where it sits. Each tick it fades toward silence by 0.05 while the boss is
 * removed, dead or more than 56 blocks from the local player, or while there is no local player,
 * and fades back toward full otherwise; it stops once the fade reaches zero.
 */
package cn.calnelor.unknown_echoes.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * A relative music layer that follows exactly one living boss.
 */
public class BossMusicSound extends AbstractTickableSoundInstance {
    /**
     * Compared against squared distance (3136) to skip a square root.
     */
    private static final double STOP_DISTANCE_SQR = 56.0 * 56.0;
    private final LivingEntity boss;
    /**
     * Starts at 1, so the music begins at full volume.
     */
    private float fade = 1.0f;

    public BossMusicSound(LivingEntity boss, SoundEvent music) {
        super(music, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.boss = boss;
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0f;
        this.relative = true;
        this.attenuation = Attenuation.NONE;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        boolean shouldStop = boss.isRemoved() || !boss.isAlive()
                || mc.player == null
                || mc.player.distanceToSqr(boss) > STOP_DISTANCE_SQR;
        if (shouldStop) {
            // From full volume, 20 ticks of stop conditions silence and stop the sound; if
            // conditions clear first, the volume climbs back up.
            fade -= 0.05f;
            this.volume = Math.max(0.0f, fade);
            if (fade <= 0.0f) {
                stop();
            }
        } else {
            fade = Math.min(1.0f, fade + 0.05f);
            this.volume = fade;
        }
    }
}
