package software.bernie.geckolib.animation;

/**
 * Stand-in for GeckoLib's PlayState, not the class: what a controller's handler answers, to keep
 * playing its animation or to stop.
 */
public enum PlayState {
    CONTINUE,
    STOP
}
