// Stand-in for BakedGeoModel (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** Baked bones; pivots in pixels (1/16 block), rotations in radians (applied Z, Y, X), cube corners in blocks. */
public record BakedGeoModel(List<Bone> topLevelBones) {
    public record Bone(Bone parent, String name, float[] pivot, float[] rotation, List<Cube> cubes, List<Bone> children) {
        public Bone(Bone parent, String name, float[] pivot, float[] rotation) {
            this(parent, name, pivot, rotation, new ArrayList<>(), new ArrayList<>());
        }

        @Override
        public String toString() { return "Bone[" + this.name + "]"; }

        @Override
        public boolean equals(Object o) { return this == o; }

        @Override
        public int hashCode() { return System.identityHashCode(this); }
    }

    public record Cube(float[] min, float[] max, float[] pivot, float[] rotation) {
    }
}
