// Stand-in for GeckoLibCache (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.util.JsonUtil;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new ConcurrentHashMap<>();

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() { return MODELS; }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() { return ANIMATIONS; }

    /** Host-only resource reload: both caches become the shipped assets/*&#47;geo and assets/*&#47;animations files. */
    public static void loadResources(ResourceManager resources) {
        // Reloads synchronously by clearing and refilling these maps, whereas GeckoLib builds new
        // maps off-thread and swaps them in.
        MODELS.clear();
        ANIMATIONS.clear();
        for (ResourceLocation id : resources.list("geo"))
            if (id.m_135815_().endsWith(".json")) MODELS.put(id, BakedModelFactory.getForNamespace(id.m_135827_())
                    .constructGeoModel(GeometryTree.fromModel(read(resources, id, Model.class))));
        for (ResourceLocation id : resources.list("animations")) {
            JsonObject root = id.m_135815_().endsWith(".json") ? read(resources, id, JsonObject.class) : null;
            if (root != null && root.has("animations"))
                ANIMATIONS.put(id, JsonUtil.GEO_GSON.fromJson(root.get("animations"), BakedAnimations.class));
        }
    }

    private static <J> J read(ResourceManager resources, ResourceLocation id, Class<J> type) {
        try (InputStream in = resources.m_215595_(id)) {
            return JsonUtil.GEO_GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + id, e);
        }
    }
}
