package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/**
 * Stand-in for Minecraft's Tier, not the class: the material of a tool or weapon, which sets its
 * durability, mining speed, damage bonus and repair material.
 */
public interface Tier {
    int getUses();

    /** The mining speed on the blocks the tool is made for. */
    float getSpeed();

    /** Added to the attack damage of a weapon of this tier. */
    float getAttackDamageBonus();

    Ingredient getRepairIngredient();
}
