package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's RenderLayerParent, not the class: a renderer that carries render layers
 * drawn over its model.
 */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
}
