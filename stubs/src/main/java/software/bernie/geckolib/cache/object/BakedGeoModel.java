package software.bernie.geckolib.cache.object;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for GeckoLib's BakedGeoModel, not the class: a model ready to draw. The stand-in loads
 * no geo files, so it holds only the location of the model it stands for.
 */
public record BakedGeoModel(ResourceLocation modelResource) {
}
