// Stand-in for AnimatableManager (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimatableManager<T extends GeoAnimatable> {
    private final List<AnimationController<T>> controllers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar((List<AnimationController<?>>) (List<?>) this.controllers));
    }

    /**
     * Returns a List here, while GeckoLib keys controllers by name in a map.
     */
    public List<AnimationController<T>> getAnimationControllers() { return this.controllers; }

    /** Host-only: one frame of every controller. */
    public void process(GeoModel<T> model) {
        for (AnimationController<T> controller : this.controllers) controller.process(model);
    }

    public record ControllerRegistrar(List<AnimationController<?>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }
    }
}
