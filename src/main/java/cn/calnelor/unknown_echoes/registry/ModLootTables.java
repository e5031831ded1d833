/*
 * Names the loot tables that landmark chests roll, as registry keys: one cache and one vault per
 * landmark name, plus one puzzle table. chest() builds each key in the mod's namespace with a
 * chests/ prefix. A key only names a table, and the table itself is looked up by that id when a
 * chest is filled.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Keys of the loot tables the landmark chests roll, under chests/.
 */
public final class ModLootTables {
    /**
     * Resolves to the mod's namespace with path chests/far_echo_cartography_cache. Building the
     * key does not look the table up, so it builds even if no such table exists.
     */
    public static final ResourceKey<LootTable> FAR_ECHO_CARTOGRAPHY_CACHE = chest("far_echo_cartography_cache");
    public static final ResourceKey<LootTable> FAR_ECHO_CARTOGRAPHY_VAULT = chest("far_echo_cartography_vault");
    public static final ResourceKey<LootTable> CHORUS_CONFLUENCE_CACHE = chest("chorus_confluence_cache");
    public static final ResourceKey<LootTable> CHORUS_CONFLUENCE_VAULT = chest("chorus_confluence_vault");
    public static final ResourceKey<LootTable> PALIMPSEST_ECOLOGY_CACHE = chest("palimpsest_ecology_cache");
    public static final ResourceKey<LootTable> PALIMPSEST_ECOLOGY_VAULT = chest("palimpsest_ecology_vault");
    public static final ResourceKey<LootTable> FAR_BELL_WAYFARER_CACHE = chest("far_bell_wayfarer_cache");
    public static final ResourceKey<LootTable> FAR_BELL_WAYFARER_VAULT = chest("far_bell_wayfarer_vault");
    public static final ResourceKey<LootTable> PRISMATIC_CANOPY_CACHE = chest("prismatic_canopy_cache");
    public static final ResourceKey<LootTable> PRISMATIC_CANOPY_VAULT = chest("prismatic_canopy_vault");
    public static final ResourceKey<LootTable> INTERLAYER_EXPEDITION_CACHE = chest("interlayer_expedition_cache");
    public static final ResourceKey<LootTable> INTERLAYER_EXPEDITION_VAULT = chest("interlayer_expedition_vault");
    /**
     * The only key here without a cache/vault partner.
     */
    public static final ResourceKey<LootTable> T3_PUZZLE = chest("t3_puzzle");

    /**
     * Holds constants only and is never instantiated.
     */
    private ModLootTables() {
    }

    /**
     * Prefixes chests/ so every key lands in that folder of the loot table registry. For example,
     * chest("t3_puzzle") gives the id chests/t3_puzzle in the mod's namespace.
     */
    private static ResourceKey<LootTable> chest(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, UnknownEchoes.id("chests/" + name));
    }
}
