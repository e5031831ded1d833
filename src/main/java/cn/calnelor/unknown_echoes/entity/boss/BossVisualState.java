/*
 * Exposes a boss's current attack mode, age and duration as plain ints.
 */
package cn.calnelor.unknown_echoes.entity.boss;

public interface BossVisualState {
    int visualAttackMode();

    int visualAttackAge();

    int visualAttackDuration();
}
