/*
 * Acts as the mod's entry point: it hands each deferred register and config spec to the host, then
 * logs that construction finished. The constructor must keep the (IEventBus, ModContainer)
 * parameter list, because the example host looks the constructor up by exactly those parameter
 * types and fails the load with an IllegalStateException if none matches.
 */
package cn.calnelor.unknown_echoes;

import cn.calnelor.unknown_echoes.config.ClientConfig;
import cn.calnelor.unknown_echoes.config.CommonConfig;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.registry.ModArmorMaterials;
import cn.calnelor.unknown_echoes.registry.ModAttachments;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModCreativeTabs;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModRecipeSerializers;
import cn.calnelor.unknown_echoes.registry.ModSounds;
import cn.calnelor.unknown_echoes.registry.ModStructures;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point, constructed by the host with the mod's event bus. It attaches every
 * deferred register of the mod to that bus and registers the three config specs.
 */
@Mod(UnknownEchoes.MODID)
public final class UnknownEchoes {
    public static final String MODID = "unknown_echoes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * The host constructs the mod before it posts a RegisterEvent for each built-in registry. Each
     * deferred register must therefore be attached here; one attached later would miss those
     * events and register nothing.
     */
    public UnknownEchoes(IEventBus modBus, ModContainer container) {
        ModSounds.SOUND_EVENTS.register(modBus);
        ModDataComponents.DATA_COMPONENTS.register(modBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modBus);
        ModStructures.STRUCTURE_TYPES.register(modBus);
        ModStructures.STRUCTURE_PIECES.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);

        // The example host loads the COMMON and SERVER specs when the mod loads. It loads CLIENT
        // only on a client dist, or once the client side is loaded.
        container.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        LOGGER.info("Unknown Echoes constructed");
    }

    /** The id unknown_echoes:path. */
    public static ResourceLocation id(String path) {
        // For example, id("echo_shard") gives unknown_echoes:echo_shard.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
