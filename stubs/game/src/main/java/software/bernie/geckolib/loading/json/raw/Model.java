// Stand-in for the raw Bedrock geometry file (GeckoLib): only what ZallaTro calls. Read by JsonUtil.GEO_GSON.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

public record Model(@SerializedName("format_version") String formatVersion,
                    @SerializedName("minecraft:geometry") Geometry[] minecraftGeometry) {
    public record Geometry(Bone[] bones) {
    }

    public record Bone(String name, String parent, double[] pivot, double[] rotation, Cube[] cubes) {
    }

    /** UVs are not read: the stand-in game records only positions and colours. */
    public record Cube(double[] origin, double[] size, double inflate, double[] pivot, double[] rotation) {
    }
}
