package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's Tier, not the class: the material of a tool or weapon, which sets its
 * durability, mining speed, damage bonus, the blocks it mines without drops, enchantability and
 * repair material.
 */
public interface Tier {
    int getUses();

    /** The mining speed on the blocks the tool is made for. */
    float getSpeed();

    /** Added to the attack damage of a weapon of this tier. */
    float getAttackDamageBonus();

    /** The blocks a tool of this tier mines without dropping them. */
    TagKey<Block> getIncorrectBlocksForDrops();

    /** How well items of this tier take enchantments. */
    int getEnchantmentValue();

    Ingredient getRepairIngredient();
}
