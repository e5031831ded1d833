package cn.calnelor.unknown_echoes;

import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * A hostile creature for tests (the stand-in has no vanilla monsters), in three kinds: plain, a
 * Deep Echoes native and a boss, their types tagged as the data's entity tags would tag them.
 */
public class TestFoe extends LivingEntity implements Enemy {
    public static final EntityType<TestFoe> PLAIN = type("test_foe", null);
    public static final EntityType<TestFoe> DEEP = type("test_deep_foe", ModEntityTags.DEEP_ECHOES_HOSTILES);
    public static final EntityType<TestFoe> BOSS = type("test_boss", ModEntityTags.ECHO_BOSSES);

    private TestFoe(EntityType<TestFoe> type, Level level) {
        super(type, level);
    }

    /** A new foe of a kind standing at a position of the level. */
    public static TestFoe spawn(EntityType<TestFoe> type, Level level, double x, double y, double z) {
        TestFoe foe = type.create(level);
        foe.setPos(x, y, z);
        level.addFreshEntity(foe);
        return foe;
    }

    private static EntityType<TestFoe> type(String name, TagKey<EntityType<?>> tag) {
        EntityType<TestFoe> type = new EntityType<>(TestFoe::new, 0.6F, 1.8F);
        Holder.Reference<EntityType<?>> holder = Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("test", name), type);
        if (tag != null) {
            holder.bindTag(tag);
        }
        return type;
    }
}
