package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EquipmentSlot, not the class: where an entity holds or wears an item.
 */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
