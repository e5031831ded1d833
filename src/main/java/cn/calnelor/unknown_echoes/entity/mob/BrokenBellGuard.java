package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A guard of the broken bells that hunts players it sees.
 */
public class BrokenBellGuard extends EchoMonster {
    public BrokenBellGuard(EntityType<? extends BrokenBellGuard> type, Level level) {
        super(type, level);
    }
}
