// Stand-in for AnimatableInstanceCache (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** One animatable's manager, made (calling registerControllers) on first use. */
public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public AnimatableManager<?> getManager() {
        if (this.manager == null) this.manager = new AnimatableManager<>(this.animatable);
        return this.manager;
    }
}
