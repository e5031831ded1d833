package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's DiggerItem, not the class: a tool of a tier that digs blocks.
 */
public class DiggerItem extends Item {
    public DiggerItem(Tier tier, Item.Properties properties) {
        super(properties);
    }
}
