package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Stand-in for Minecraft's ArmorMaterial, not the class: the defense per slot, the enchantment
 * value, the equip sound, the repair ingredient, the texture layers, toughness and knockback
 * resistance of a material.
 */
public record ArmorMaterial(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient,
        List<Layer> layers,
        float toughness,
        float knockbackResistance
) {
    /** A texture layer of the armor, named by its asset id; the stand-in draws nothing with it. */
    public record Layer(ResourceLocation assetName) {
    }
}
