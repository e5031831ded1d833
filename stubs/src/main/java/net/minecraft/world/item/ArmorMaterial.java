package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Stand-in for Minecraft's ArmorMaterial, not the class: the defense per slot, the enchantment
 * value, the equip sound, the repair ingredient, toughness and knockback resistance of a material.
 */
public record ArmorMaterial(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient,
        float toughness,
        float knockbackResistance
) {
}
