package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's Sheets, not the class: the render types drawing from the block atlas.
 */
public final class Sheets {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final RenderType SOLID_BLOCK_SHEET = new RenderType("entity_solid", BLOCK_ATLAS, 0.0F, 0.0F);
    private static final RenderType CUTOUT_BLOCK_SHEET = new RenderType("entity_cutout", BLOCK_ATLAS, 0.0F, 0.0F);

    private Sheets() {
    }

    public static RenderType solidBlockSheet() {
        return SOLID_BLOCK_SHEET;
    }

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }
}
