/*
 * Registers the armor materials through one DeferredRegister. Each material is built from a
 * per-slot defense map, an enchantability, a toughness and a repair ingredient. All but resonator
 * go through the material helper, which fixes the equip sound and knockback resistance. Resonator
 * is built directly, so it uses the netherite sound and 0.1 knockback resistance.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's armor materials.
 */
public final class ModArmorMaterials {
    /**
     * Entries are only created when this register runs against the armor material registry, so the
     * holders below cannot be resolved before then.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, UnknownEchoes.MODID);

    /** The resonator set, also worn by the World Echo wings; repaired with resonance alloy. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RESONATOR = ARMOR_MATERIALS.register("resonator",
            () -> new ArmorMaterial(defense(3, 8, 6, 3, 11), 15, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.RESONANCE_ALLOY_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(UnknownEchoes.id("resonator"))), 3.0F, 0.1F));

    // The equipment sets the recipes make, each repaired with the material its recipes use.
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> EXPLORER = material("explorer",
            defense(1, 3, 2, 1, 3), 15, 0.0F, () -> ModItems.ECHO_CLOTH.get());
    /**
     * The defense values read helmet, chestplate, leggings, boots, body: here 2, 5, 4, 1 and 5,
     * with enchantability 12 and no toughness.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LISTENER = material("listener",
            defense(2, 5, 4, 1, 5), 12, 0.0F, () -> ModItems.ECHO_STRING.get());
    /**
     * The four core-repaired sets (wind walker, tide stalker, true sight shadow, silent watch)
     * share defense 2, 6, 5, 2, 5 and enchantability 12; only their repair items differ.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> WIND_WALKER = material("wind_walker",
            defense(2, 6, 5, 2, 5), 12, 0.0F, () -> ModItems.WIND_ENHANCE_CORE.get());
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TIDE_STALKER = material("tide_stalker",
            defense(2, 6, 5, 2, 5), 12, 0.0F, () -> ModItems.TIDE_UPGRADE_CORE.get());
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TRUE_SIGHT_SHADOW = material("true_sight_shadow",
            defense(2, 6, 5, 2, 5), 12, 0.0F, () -> ModItems.TRUE_SIGHT_UPGRADE_CORE.get());
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SILENT_WATCH = material("silent_watch",
            defense(2, 6, 5, 2, 5), 12, 0.0F, () -> ModItems.SILENCE_UPGRADE_CORE.get());
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ECHO_TRAVELER = material("echo_traveler",
            defense(2, 5, 4, 1, 5), 12, 0.0F, () -> ModItems.ECHO_METAL_INGOT.get());
    /**
     * Matches resonator's defense 3, 8, 6, 3, 11 and enchantability 15, but with 2.0 toughness
     * instead of 3.0 and no knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ECHO_OATH = material("echo_oath",
            defense(3, 8, 6, 3, 11), 15, 2.0F, () -> ModItems.ECHO_REALM_INGOT.get());
    /** The Deep Echoes set, whose four pieces strengthen the gravity field and the void ward. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ABYSS_WALKER = material("abyss_walker",
            defense(3, 8, 6, 3, 11), 10, 2.0F, () -> ModItems.DEEP_ALLOY_INGOT.get());

    private ModArmorMaterials() {
    }

    /**
     * The repair item stays behind a supplier and is looked up only when the ingredient is asked
     * for, so the items need not exist when the material is built. The layer texture id reuses the
     * material name.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> material(String name, Map<ArmorItem.Type, Integer> defense,
            int enchantmentValue, float toughness, Supplier<Item> repairItem) {
        return ARMOR_MATERIALS.register(name, () -> new ArmorMaterial(defense, enchantmentValue, SoundEvents.ARMOR_EQUIP_GENERIC,
                () -> Ingredient.of(repairItem.get()),
                List.of(new ArmorMaterial.Layer(UnknownEchoes.id(name))), toughness, 0.0F));
    }

    /**
     * Fills all five ArmorItem.Type slots; the argument order fixes which number goes to which
     * slot.
     */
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
