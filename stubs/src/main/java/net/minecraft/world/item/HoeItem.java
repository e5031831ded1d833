package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's HoeItem, not the class: a hoe of a tier.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
