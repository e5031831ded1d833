package cn.calnelor.unknown_echoes.entity.projection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An echo projection: a stand-in body that resonance plates answer to, opening the doors around
 * them while it stands on one.
 */
public class EchoProjectionEntity extends Entity {
    public EchoProjectionEntity(EntityType<? extends EchoProjectionEntity> type, Level level) {
        super(type, level);
    }
}
