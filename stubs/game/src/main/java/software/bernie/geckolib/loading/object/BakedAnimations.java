// Stand-in for BakedAnimations (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.loading.object;

import java.util.Map;

/** An animation file's animations by name, in file order (no keyframes). */
public record BakedAnimations(Map<String, Animation> animations) {
    public record Animation(String name, boolean loop) {
    }

    public Animation getAnimation(String name) {
        return this.animations.get(name);
    }
}
