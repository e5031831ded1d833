package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.entity.mob.EchoMonster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A main boss of the realms in its plainest form, until its own fight comes in: a monster that
 * hunts players.
 */
public class AbyssWatcher extends EchoMonster {
    public AbyssWatcher(EntityType<? extends AbyssWatcher> type, Level level) {
        super(type, level);
    }
}
