package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's entity types. Each issue that brings an entity class in registers its type here.
 */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, UnknownEchoes.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<EchoProjectionEntity>> ECHO_PROJECTION =
            ENTITY_TYPES.register("echo_projection", () -> new EntityType<>(EchoProjectionEntity::new, 0.6F, 1.8F));

    // The mobs the beacon ruins' spawners name; their classes come with the mobs, until then types that make nothing.
    public static final DeferredHolder<EntityType<?>, EntityType<?>> CRYSTAL_NOISE_WISP =
            ENTITY_TYPES.register("crystal_noise_wisp", () -> new EntityType<>(null, 0.6F, 0.8F));
    public static final DeferredHolder<EntityType<?>, EntityType<?>> ECHO_WANDERER =
            ENTITY_TYPES.register("echo_wanderer", () -> new EntityType<>(null, 0.6F, 1.95F));

    private ModEntities() {
    }
}
