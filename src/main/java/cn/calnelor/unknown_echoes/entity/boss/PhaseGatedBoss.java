package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.world.damagesource.DamageSource;

/**
 * A boss that blocks damage around its phase boundaries.
 */
interface PhaseGatedBoss {
    /**
     * The health floor the phase gate compares against.
     */
    float phaseDamageFloor();

    /** Runs when a hit is blocked by the phase gate. Defaults to nothing. */
    default void onPhaseDamageBlocked(DamageSource source) {
    }
}
