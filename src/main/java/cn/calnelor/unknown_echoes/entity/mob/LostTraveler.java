package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A lost traveler who wanders the realms peacefully.
 */
public class LostTraveler extends EchoCreature {
    public LostTraveler(EntityType<? extends LostTraveler> type, Level level) {
        super(type, level);
    }
}
