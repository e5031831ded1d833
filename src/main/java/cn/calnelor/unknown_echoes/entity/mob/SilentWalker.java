package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A silent figure that walks the realms and hunts players it sees.
 */
public class SilentWalker extends EchoMonster {
    public SilentWalker(EntityType<? extends SilentWalker> type, Level level) {
        super(type, level);
    }
}
