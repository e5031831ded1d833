package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * Stand-in for GeckoLib's GeoAnimatable, not the class: something animated by GeckoLib, which
 * names its animation controllers and keeps their state in its instance cache.
 */
public interface GeoAnimatable {
    /** Adds this animatable's controllers; run once, when its manager is first made. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
