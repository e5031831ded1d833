package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EquipmentSlotGroup, not the class: the slots an item's attribute
 * modifiers apply in.
 */
public enum EquipmentSlotGroup {
    FEET,
    LEGS,
    CHEST,
    HEAD
}
