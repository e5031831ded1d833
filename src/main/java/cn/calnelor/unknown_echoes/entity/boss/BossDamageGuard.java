/*
 * Boss hooks for mechanic damage: whether guarding is on, which sources count (BossPhaseGate by
 * default), and a no-op reaction hook.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.world.damagesource.DamageSource;

interface BossDamageGuard {
    boolean isMechanicDamageGuarded();

    default boolean shouldGuardDamage(DamageSource damageSource) {
        return BossPhaseGate.shouldCapMechanicDamage(damageSource);
    }

    default void onMechanicDamageGuarded(DamageSource damageSource) {}
}
