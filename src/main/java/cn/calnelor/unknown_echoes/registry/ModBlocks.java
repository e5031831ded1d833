package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's blocks. Each block that players place also has a BlockItem in ModItems.
 */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(UnknownEchoes.MODID);

    private ModBlocks() {
    }
}
