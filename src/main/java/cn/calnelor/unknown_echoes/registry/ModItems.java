package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's items: materials, block items, foods, tools, weapons, armor, artifacts and
 * spawn eggs.
 */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(UnknownEchoes.MODID);

    private ModItems() {
    }
}
