package cn.calnelor.unknown_echoes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A plain creature for tests to put near a player (the stand-in has no vanilla mobs).
 */
public class TestMob extends LivingEntity {
    public static final EntityType<TestMob> TYPE = new EntityType<>(TestMob::new, 0.6F, 1.8F);

    private TestMob(EntityType<TestMob> type, Level level) {
        super(type, level);
    }

    /** A new creature standing at a position of the level. */
    public static TestMob spawn(Level level, double x, double y, double z) {
        TestMob mob = TYPE.create(level);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }
}
