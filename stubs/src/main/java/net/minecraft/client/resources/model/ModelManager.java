package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ModelManager, not the class: the client's baked models by location. A
 * location that was never baked answers the missing model.
 */
public class ModelManager {
    private final BakedModel missingModel = new BakedModel(
            ModelResourceLocation.standalone(ResourceLocation.withDefaultNamespace("builtin/missing")));
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        return this.models.getOrDefault(location, this.missingModel);
    }

    public BakedModel getMissingModel() {
        return this.missingModel;
    }

    /** Loads and bakes the model at this location, as the client does for each registered model. */
    public BakedModel bake(ModelResourceLocation location) {
        return this.models.computeIfAbsent(location, BakedModel::new);
    }
}
