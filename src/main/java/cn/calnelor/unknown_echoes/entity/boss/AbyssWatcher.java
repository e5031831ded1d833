package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A main boss of the realms in its plainest form, until its own fight comes in: a monster that
 * hunts players, bound to the tide core altar of its sunken temple, where its defeat earns the
 * Tide Echo; it drops the tide core.
 */
public class AbyssWatcher extends RechallengeBoundMonster {
    public AbyssWatcher(EntityType<? extends AbyssWatcher> type, Level level) {
        super(type, level, MainBossRechallengeData.BossKind.ABYSS_WATCHER, EchoPermission.ABYSS_WATCHER_ID, ModItems.TIDE_CORE);
    }

    /** Whether this is one of the watcher's clones rather than the watcher; this plain form makes none. */
    public boolean isClone() {
        return false;
    }
}
