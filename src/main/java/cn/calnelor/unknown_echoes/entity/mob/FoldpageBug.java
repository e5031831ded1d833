package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A small bug of the fold-page layer that wanders peacefully.
 */
public class FoldpageBug extends EchoCreature {
    public FoldpageBug(EntityType<? extends FoldpageBug> type, Level level) {
        super(type, level);
    }
}
