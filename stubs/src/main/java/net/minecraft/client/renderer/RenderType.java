package net.minecraft.client.renderer;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's RenderType, not the class: how a buffer is drawn, named by its kind,
 * its texture and (for scrolling kinds) its texture offsets. Equal kinds with equal textures and
 * offsets are equal, so they share one buffer.
 */
public final class RenderType {
    private final String name;
    @Nullable
    private final ResourceLocation texture;
    private final float uOffset;
    private final float vOffset;

    RenderType(String name, @Nullable ResourceLocation texture, float uOffset, float vOffset) {
        this.name = name;
        this.texture = texture;
        this.uOffset = uOffset;
        this.vOffset = vOffset;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture, 0.0F, 0.0F);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture, 0.0F, 0.0F);
    }

    /** The texture scrolled by these offsets, drawn additively. */
    public static RenderType energySwirl(ResourceLocation texture, float uOffset, float vOffset) {
        return new RenderType("energy_swirl", texture, uOffset, vOffset);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull", texture, 0.0F, 0.0F);
    }

    /** The texture drawn full-bright, lit whatever the light around it. */
    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture, 0.0F, 0.0F);
    }

    /** The enchantment glint over armour. */
    public static RenderType armorEntityGlint() {
        return new RenderType("armor_entity_glint", null, 0.0F, 0.0F);
    }

    public String name() {
        return this.name;
    }

    @Nullable
    public ResourceLocation texture() {
        return this.texture;
    }

    public float uOffset() {
        return this.uOffset;
    }

    public float vOffset() {
        return this.vOffset;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(this.name)
                && Objects.equals(type.texture, this.texture)
                && type.uOffset == this.uOffset && type.vOffset == this.vOffset;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.texture, this.uOffset, this.vOffset);
    }

    @Override
    public String toString() {
        return this.name + "[" + this.texture + (this.uOffset != 0.0F || this.vOffset != 0.0F
                ? ", " + this.uOffset + ", " + this.vOffset : "") + "]";
    }
}
