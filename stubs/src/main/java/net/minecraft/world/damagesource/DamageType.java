package net.minecraft.world.damagesource;

/**
 * Stand-in for Minecraft's DamageType, not the class: a kind of damage, named by its message id.
 */
public record DamageType(String msgId) {
}
