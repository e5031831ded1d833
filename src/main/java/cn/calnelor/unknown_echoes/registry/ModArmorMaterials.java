package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's armor materials.
 */
public final class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, UnknownEchoes.MODID);

    /** The resonator set, also worn by the World Echo wings; repaired with resonance alloy. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RESONATOR = ARMOR_MATERIALS.register("resonator",
            () -> new ArmorMaterial(defense(3, 8, 6, 3, 11), 15, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.RESONANCE_ALLOY_INGOT.get()), 3.0F, 0.1F));

    private ModArmorMaterials() {
    }

    private static Map<ArmorItem.Type, Integer> defense(int helmet, int chestplate, int leggings, int boots, int body) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.BODY, body);
        return defense;
    }
}
