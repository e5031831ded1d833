package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorMaterial;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's armor materials.
 */
public final class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, UnknownEchoes.MODID);

    private ModArmorMaterials() {
    }
}
