package cn.calnelor.unknown_echoes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * A plain animal for tests, as the overworld's own would be (the stand-in has no vanilla animals).
 */
public class TestAnimal extends Animal {
    public static final EntityType<TestAnimal> TYPE = new EntityType<>(TestAnimal::new, 0.9F, 1.4F);

    private TestAnimal(EntityType<TestAnimal> type, Level level) {
        super(type, level);
    }

    /** A new animal standing at a position of the level. */
    public static TestAnimal spawn(Level level, double x, double y, double z) {
        TestAnimal animal = TYPE.create(level);
        animal.setPos(x, y, z);
        level.addFreshEntity(animal);
        return animal;
    }
}
