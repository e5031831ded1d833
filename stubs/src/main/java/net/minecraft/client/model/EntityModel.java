package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityModel, not the class: the model of a kind of entity.
 */
public abstract class EntityModel<T extends Entity> {
}
