package net.minecraft.world.damagesource;

/**
 * Stand-in for Minecraft's DamageSource, not the class: what caused a hit.
 */
public class DamageSource {
}
