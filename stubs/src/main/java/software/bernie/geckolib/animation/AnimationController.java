package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Stand-in for GeckoLib's AnimationController, not the class: a named animation channel of one
 * animatable. Each time it is processed, its handler picks the animation to play, unless a
 * triggered animation is playing. The stand-in has no animation files, so it keeps which animation
 * plays but no keyframes, blending or lengths: a triggered animation plays until another is
 * triggered.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable
    private RawAnimation currentAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;

    /**
     * @param animatable         the animatable whose controller this is
     * @param transitionTickTime ticks over which the model would blend into a new animation; the
     *                           stand-in draws no model, so nothing blends
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return this.name;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    /** Starts the triggerable animation of that name; false when there is none. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = this.triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        this.triggeredAnimation = animation;
        this.currentAnimation = animation;
        return true;
    }

    /** Sets the animation this controller plays. */
    public void setAnimation(@Nullable RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /**
     * One animation step of a frame, given whether the animatable moves: a playing triggered
     * animation goes on; otherwise the handler runs, and on {@link PlayState#STOP} the controller
     * stops.
     */
    public PlayState process(boolean moving) {
        if (this.triggeredAnimation != null) {
            this.currentAnimation = this.triggeredAnimation;
            return PlayState.CONTINUE;
        }
        PlayState result = this.handler.handle(new AnimationState<>(this, moving));
        if (result == PlayState.STOP) {
            this.currentAnimation = null;
        }
        return result;
    }

    /** Picks the controller's animation each time it is processed. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
