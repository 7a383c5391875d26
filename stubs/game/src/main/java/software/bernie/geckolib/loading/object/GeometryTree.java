// Stand-in for GeometryTree (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Model;

/** The file's first geometry, bones arranged by parent (a bone with an unknown parent is top-level). */
public record GeometryTree(List<BoneStructure> topLevelBones) {
    /**
     * GeckoLib keeps children and top-level bones in maps keyed by bone name; this stub uses lists
     * in file order.
     */
    public record BoneStructure(Model.Bone self, List<BoneStructure> children) {
    }

    public static GeometryTree fromModel(Model model) {
        if (model == null || model.minecraftGeometry() == null || model.minecraftGeometry().length == 0)
            throw new IllegalArgumentException("Geometry file has no minecraft:geometry entry");
        Model.Bone[] bones = model.minecraftGeometry()[0].bones();
        Map<String, BoneStructure> byName = new LinkedHashMap<>();
        List<BoneStructure> top = new ArrayList<>();
        for (Model.Bone bone : bones == null ? new Model.Bone[0] : bones) byName.put(bone.name(), new BoneStructure(bone, new ArrayList<>()));
        for (BoneStructure bone : byName.values()) {
            BoneStructure parent = bone.self().parent() == null ? null : byName.get(bone.self().parent());
            (parent == null ? top : parent.children()).add(bone);
        }
        return new GeometryTree(top);
    }
}
