// Stand-in for BakedModelFactory (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;

/**
 * As in GeckoLib, Bedrock's x axis is mirrored: pivots and cube origins get x negated, rotations
 * get x and y negated (degrees to radians). Pivots stay in pixels; cube corners are in blocks.
 */
public interface BakedModelFactory {
    BakedModelFactory DEFAULT = tree -> {
        List<BakedGeoModel.Bone> bones = new ArrayList<>();
        for (GeometryTree.BoneStructure bone : tree.topLevelBones()) bones.add(bakeBone(bone, null));
        return new BakedGeoModel(bones);
    };

    BakedGeoModel constructGeoModel(GeometryTree geometryTree);

    /**
     * The namespace is ignored and DEFAULT comes back every time; GeckoLib instead looks up a
     * factory registered for that namespace and falls back to its default.
     */
    static BakedModelFactory getForNamespace(String namespace) {
        return DEFAULT;
    }

    private static BakedGeoModel.Bone bakeBone(GeometryTree.BoneStructure structure, BakedGeoModel.Bone parent) {
        Model.Bone raw = structure.self();
        BakedGeoModel.Bone bone = new BakedGeoModel.Bone(parent, raw.name(), pivot(raw.pivot()), rotation(raw.rotation()));
        if (raw.cubes() != null) for (Model.Cube c : raw.cubes()) {
            double[] o = vec(c.origin()), s = vec(c.size());
            double i = c.inflate();
            bone.cubes().add(new BakedGeoModel.Cube(new float[] {(float) (-(o[0] + s[0]) - i) / 16, (float) (o[1] - i) / 16, (float) (o[2] - i) / 16},
                    new float[] {(float) (-o[0] + i) / 16, (float) (o[1] + s[1] + i) / 16, (float) (o[2] + s[2] + i) / 16},
                    pivot(c.pivot()), rotation(c.rotation())));
        }
        for (GeometryTree.BoneStructure child : structure.children()) bone.children().add(bakeBone(child, bone));
        return bone;
    }

    private static double[] vec(double[] v) {
        return v == null ? new double[3] : v;
    }

    private static float[] pivot(double[] p) {
        p = vec(p);
        return new float[] {(float) -p[0], (float) p[1], (float) p[2]};
    }

    private static float[] rotation(double[] r) {
        r = vec(r);
        return new float[] {(float) Math.toRadians(-r[0]), (float) Math.toRadians(-r[1]), (float) Math.toRadians(r[2])};
    }
}
