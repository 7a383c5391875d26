// Stand-in for RawAnimation (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** Animation names to play in order; every stage the mod builds loops. */
public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        this.stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() { return this.stages; }

    @Override
    public String toString() { return "RawAnimation" + this.stages; }
}
