package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ItemEntity, not the class: a stack lying in the world, with the delay
 * before players may pick it up (the stand-in's players pick nothing up by themselves).
 */
public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return this.item;
    }

    /** The usual 10 ticks before the stack can be picked up. */
    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }
}
