package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EquipmentSlotGroup, not the class: the slots an item's attribute
 * modifiers apply in.
 */
public enum EquipmentSlotGroup {
    MAINHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;

    /** Whether the group covers the slot. */
    public boolean test(EquipmentSlot slot) {
        return name().equals(slot.name());
    }
}
