package software.bernie.geckolib.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Stand-in for GeckoLib's AnimatableManager, not the class: the controllers of one animatable, by
 * name, in the order they were registered.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /** Makes the manager and lets the animatable register its controllers. */
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(this.controllers);
    }

    /** Triggers the named animation on the named controller, if both exist. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> controller = this.controllers.get(controllerName);
        if (controller != null) {
            controller.tryTriggerAnimation(animName);
        }
    }

    @SuppressWarnings("unchecked")
    private void register(AnimationController<?> controller) {
        this.controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        private ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            this.manager.register(controller);
            return this;
        }
    }
}
