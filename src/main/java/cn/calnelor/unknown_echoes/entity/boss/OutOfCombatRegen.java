package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.config.ServerConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Out-of-combat recovery for a mini-boss.
 *
 * Having a live target resets the counter; without one, the counter grows each tick and the
 * boss heals once past the configured delay.
 */
final class OutOfCombatRegen {
    private OutOfCombatRegen() {
    }

    /**
     * Advances the counter by one tick and heals once per second (every 20 ticks) past the delay.
     * Returns the new counter value.
     */
    static int tick(Mob boss, int outOfCombatTicks) {
        LivingEntity target = boss.getTarget();
        if (target != null && target.isAlive()) {
            // A dead target counts as no target, so the counter keeps growing.
            return 0;
        }
        // A non-positive regen percent disables recovery and leaves the counter untouched.
        double regenPercent = ServerConfig.MINIBOSS_OUT_OF_COMBAT_REGEN_PERCENT.get();
        if (regenPercent <= 0.0) {
            return outOfCombatTicks;
        }
        int delayTicks = ServerConfig.MINIBOSS_OUT_OF_COMBAT_DELAY_TICKS.get();
        int next = outOfCombatTicks + 1;
        // The counter must be strictly past the delay and a multiple of 20. With a delay of 100,
        // the first heal lands at tick 120. The percent is used as a fraction: 0.05 heals 5% of
        // max health.
        if (next > delayTicks && next % 20 == 0 && boss.getHealth() < boss.getMaxHealth()) {
            boss.heal((float) (boss.getMaxHealth() * regenPercent));
        }
        return next;
    }
}
