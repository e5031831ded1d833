package cn.calnelor.unknown_echoes.world;

import java.util.List;

/**
 * The biomes of Deep Echoes, as full ids, in the journal's order. The mod declares none (Deep
 * Echoes generates one plain biome) and nothing records a biome visited, so the list is empty.
 */
public final class DeepEchoesBiomeCatalog {
    public static final List<String> IDS = List.of();

    private DeepEchoesBiomeCatalog() {
    }
}
