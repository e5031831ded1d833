package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * Entity type tags the mod reads; their members come from data/unknown_echoes/tags/entity_type.
 */
public final class ModEntityTags {
    /** Every boss of the mod, main and mini. */
    public static final TagKey<EntityType<?>> ECHO_BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, UnknownEchoes.id("echo_bosses"));
    /** The hostile creatures native to Deep Echoes. */
    public static final TagKey<EntityType<?>> DEEP_ECHOES_HOSTILES =
            TagKey.create(Registries.ENTITY_TYPE, UnknownEchoes.id("deep_echoes_hostiles"));

    /** The creatures that offer echo trades (EchoTradeManager). */
    public static final TagKey<EntityType<?>> ECHO_TRADERS =
            TagKey.create(Registries.ENTITY_TYPE, UnknownEchoes.id("echo_traders"));

    private ModEntityTags() {
    }
}
