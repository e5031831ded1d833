package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's PickaxeItem, not the class: a pickaxe of a tier.
 */
public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
