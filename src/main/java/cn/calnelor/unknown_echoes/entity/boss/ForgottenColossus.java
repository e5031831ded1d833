package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A main boss of the realms in its plainest form, until its own fight comes in: a monster that
 * hunts players, bound to the reward altar of its memory pillar courtyard, where its defeat earns
 * the Wind Echo; it drops the colossus memory core.
 */
public class ForgottenColossus extends RechallengeBoundMonster {
    public ForgottenColossus(EntityType<? extends ForgottenColossus> type, Level level) {
        super(type, level, MainBossRechallengeData.BossKind.FORGOTTEN_COLOSSUS, EchoPermission.FORGOTTEN_COLOSSUS_ID, ModItems.COLOSSUS_MEMORY_CORE);
    }
}
