package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

/**
 * Stand-in for GeckoLib's GeckoLibUtil, not the class: helpers for animatables.
 */
public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** A new cache for this animatable's animation state. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }
}
