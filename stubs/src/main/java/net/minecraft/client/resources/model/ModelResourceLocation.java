package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ModelResourceLocation, not the class: the id of a baked model, a model
 * location with its variant.
 */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    /** The location of a model loaded on its own, outside any block state or item. */
    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, "standalone");
    }
}
