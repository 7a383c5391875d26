// Stand-in for AnimationController (GeckoLib): only what ZallaTro calls. No keyframe interpolation.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.loading.object.BakedAnimations.Animation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Each frame the handler runs and its PlayState is kept. On CONTINUE the RawAnimation it set plays:
 * its first stage's name is looked up in the model's baked animations (and loops if flagged so).
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final AnimationStateHandler<T> handler;
    private RawAnimation rawAnimation;
    private Animation animation;
    private PlayState playState;

    public AnimationController(T animatable, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.handler = handler;
    }

    public void setAnimation(RawAnimation animation) { this.rawAnimation = animation; }

    /** Name requested by the last CONTINUE, or null when stopped. */
    public String getCurrentAnimationName() {
        return this.playState != PlayState.CONTINUE || this.rawAnimation == null || this.rawAnimation.getAnimationStages().isEmpty()
                ? null : this.rawAnimation.getAnimationStages().get(0).animationName();
    }

    /** The playing baked animation, or null when stopped or not in the animation file. */
    public Animation getCurrentAnimation() { return this.animation; }

    /** Host-only: one frame. */
    public void process(GeoModel<T> model) {
        this.playState = this.handler.handle(new AnimationState<>(this));
        String name = getCurrentAnimationName();
        this.animation = name == null ? null : model.getAnimation(this.animatable, name);
    }
}
