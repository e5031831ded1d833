package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Stand-in for Minecraft's ItemRenderer, not the class: here only the armour buffer helper.
 */
public final class ItemRenderer {
    private ItemRenderer() {
    }

    /**
     * The buffer of the armour's render type; with foil, what is written also goes into the
     * armour glint buffer.
     */
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource bufferSource, RenderType renderType, boolean foil) {
        VertexConsumer base = bufferSource.getBuffer(renderType);
        if (!foil) {
            return base;
        }
        return new VertexConsumer(renderType, bufferSource.getBuffer(RenderType.armorEntityGlint()), base);
    }
}
