package net.minecraft.world.item.crafting;

/**
 * Stand-in for Minecraft's Ingredient, not the class: what a recipe slot accepts.
 */
public class Ingredient {
}
