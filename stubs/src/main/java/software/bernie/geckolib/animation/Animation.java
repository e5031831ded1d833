package software.bernie.geckolib.animation;

/**
 * Stand-in for GeckoLib's Animation, not the class: here only the holder of {@link LoopType}; the
 * stand-in loads no animation files.
 */
public final class Animation {
    private Animation() {
    }

    /** How an animation behaves when it reaches its end. */
    public enum LoopType {
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
