package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityRendererProvider, not the class: makes an entity type's renderer
 * when renderers are (re)built.
 */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is given when it is made; the stand-in's renderers need nothing from it. */
    class Context {
    }
}
