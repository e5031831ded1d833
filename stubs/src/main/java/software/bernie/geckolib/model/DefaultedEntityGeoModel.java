package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Stand-in for GeckoLib's DefaultedEntityGeoModel, not the class: an entity model whose files
 * follow from one id: {@code geo/entity/<path>.geo.json} and {@code textures/entity/<path>.png} in
 * the id's namespace.
 */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation modelResource;
    private final ResourceLocation textureResource;

    /**
     * @param turnsHead whether the model's head bone follows where the entity looks; the stand-in's
     *                  models have no bones
     */
    public DefaultedEntityGeoModel(ResourceLocation assetId, boolean turnsHead) {
        this.modelResource = assetId.withPath("geo/entity/" + assetId.getPath() + ".geo.json");
        this.textureResource = assetId.withPath("textures/entity/" + assetId.getPath() + ".png");
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return this.modelResource;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.textureResource;
    }
}
