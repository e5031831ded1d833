package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A slow turtle with a mossy back that wanders peacefully.
 */
public class MossBackTurtle extends EchoCreature {
    public MossBackTurtle(EntityType<? extends MossBackTurtle> type, Level level) {
        super(type, level);
    }
}
