package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A main boss of the realms in its plainest form, until its own fight comes in: a monster that
 * hunts players, bound to the reward altar of its memory pillar courtyard.
 */
public class ForgottenColossus extends RechallengeBoundMonster {
    public ForgottenColossus(EntityType<? extends ForgottenColossus> type, Level level) {
        super(type, level, MainBossRechallengeData.BossKind.FORGOTTEN_COLOSSUS);
    }
}
