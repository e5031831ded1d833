package cn.calnelor.unknown_echoes.item.tool;

import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * The deep alloy tool material of the Deep Echoes gear: tools, landmark gear and the deep and
 * World Echo weapons. It is repaired with deep alloy ingots. Its speed and damage bonus are
 * netherite's, so it mines for drops what netherite does, and takes enchantments as well.
 */
public final class DeepAlloyTier implements Tier {
    public static final DeepAlloyTier INSTANCE = new DeepAlloyTier();

    private DeepAlloyTier() {
    }

    @Override
    public int getUses() {
        return 1800;
    }

    @Override
    public float getSpeed() {
        return 9.0F;
    }

    @Override
    public float getAttackDamageBonus() {
        return 4.0F;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 15;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(ModItems.DEEP_ALLOY_INGOT.get());
    }
}
