package net.minecraft.world;

/**
 * Stand-in for Minecraft's InteractionHand, not the class: the hand a player acts with.
 */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
