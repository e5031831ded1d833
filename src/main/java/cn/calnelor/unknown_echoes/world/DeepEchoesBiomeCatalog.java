package cn.calnelor.unknown_echoes.world;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.List;

/**
 * The biomes of Deep Echoes, as full ids, in the journal's order. They are the regions its
 * cuisines and plants are named after.
 */
public final class DeepEchoesBiomeCatalog {
    public static final List<String> IDS = List.of(
            UnknownEchoes.id("deep_archive").toString(),
            UnknownEchoes.id("deep_weightless").toString(),
            UnknownEchoes.id("deep_void").toString(),
            UnknownEchoes.id("deep_folded_wild").toString(),
            UnknownEchoes.id("deep_gravity_wild").toString(),
            UnknownEchoes.id("deep_hushed_wild").toString()
    );

    private DeepEchoesBiomeCatalog() {
    }
}
