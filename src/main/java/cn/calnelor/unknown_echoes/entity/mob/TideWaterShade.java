package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A shade of the tide that hunts players it sees.
 */
public class TideWaterShade extends EchoMonster {
    public TideWaterShade(EntityType<? extends TideWaterShade> type, Level level) {
        super(type, level);
    }
}
