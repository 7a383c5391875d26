// Stand-in for JsonUtil (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedAnimations.Animation;

/** GEO_GSON reads geometry files into Model (records) and an "animations" object into BakedAnimations. */
public final class JsonUtil {
    public static final Gson GEO_GSON = new GsonBuilder()
            .registerTypeAdapter(BakedAnimations.class, (JsonDeserializer<BakedAnimations>) (json, type, context) -> {
                Map<String, Animation> animations = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonObject anim = entry.getValue().getAsJsonObject();
                    // "loop" may be true/false or "hold_on_last_frame" (which does not loop).
                    boolean loop = anim.has("loop") && anim.get("loop").getAsBoolean();
                    animations.put(entry.getKey(), new Animation(entry.getKey(), loop));
                }
                return new BakedAnimations(animations);
            })
            .create();
}
