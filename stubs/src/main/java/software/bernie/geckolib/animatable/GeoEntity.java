package software.bernie.geckolib.animatable;

/**
 * Stand-in for GeckoLib's GeoEntity, not the class: an entity animated by GeckoLib. The stand-in
 * has one copy of each entity for both sides, so a trigger lands on that entity's controllers
 * directly.
 */
public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts the triggerable animation registered under {@code animName} on the named controller.
     * An unknown controller or animation name changes nothing.
     */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
