// Stand-in game: records what one frame draws, per render batch, so the game can print it.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class Frame {
    private static final List<String> LINES = new ArrayList<>();

    private Frame() {
    }

    public static void clear() {
        LINES.clear();
    }

    /** Each vertex is {x, y, z, r, g, b, a}. */
    public static void draw(String renderType, ResourceLocation texture, String blend, List<float[]> vertices) {
        if (vertices.isEmpty()) {
            return;
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] v : vertices) {
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], v[i]);
                max[i] = Math.max(max[i], v[i]);
            }
        }
        float[] c = vertices.get(0);
        LINES.add(String.format(Locale.ROOT, "%s texture=%s blend=%s vertices=%d bounds=[%.3f %.3f %.3f .. %.3f %.3f %.3f] color=%.3f %.3f %.3f alpha=%.3f",
                renderType, texture, blend, vertices.size(), min[0], min[1], min[2], max[0], max[1], max[2], c[3], c[4], c[5], c[6]));
    }

    public static List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
