package net.minecraft.client.resources.model;

/**
 * Stand-in for Minecraft's BakedModel, not the class: a model ready to draw. The stand-in loads no
 * model files, so a baked model holds only the location it was baked for.
 */
public final class BakedModel {
    private final ModelResourceLocation location;

    BakedModel(ModelResourceLocation location) {
        this.location = location;
    }

    public ModelResourceLocation location() {
        return this.location;
    }

    @Override
    public String toString() {
        return "BakedModel[" + this.location + "]";
    }
}
