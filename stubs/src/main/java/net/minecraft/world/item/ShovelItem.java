package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's ShovelItem, not the class: a shovel of a tier.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
