package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's UseAnim, not the class: how a player holds an item while using it.
 */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BOW,
    CROSSBOW
}
