package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeckoLib's RawAnimation, not the class: an ordered list of animation names to play,
 * each with its loop type.
 */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    /** An empty animation to add stages to. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Adds a stage that plays the named animation with the given loop type. */
    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    /** Adds a stage that loops the named animation. */
    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(this.stages);
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.stages;
    }

    /** One animation of the sequence. */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }
}
