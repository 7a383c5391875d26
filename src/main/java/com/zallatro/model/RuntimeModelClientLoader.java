/*
 * Loads GeckoLib models, animations and textures at runtime from the files named by
 * RuntimeModelRegistry definitions, and puts them into GeckoLibCache and the client
 * TextureManager. ensureLoaded does the first load. reloadIfChanged compares a fingerprint of file
 * times and sizes and repeats the model, animation and texture loads when it differs. Three
 * concurrent maps keyed by model id hold the shared state: recorded fingerprints, animated
 * textures and animation names. tick() must be called repeatedly to step each animated texture,
 * which copies frames from a kept sprite sheet into the image behind its DynamicTexture.
 */
package com.zallatro.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.FastColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.util.JsonUtil;

@OnlyIn(Dist.CLIENT)
public final class RuntimeModelClientLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used when a model has no readable animation file: a single looping 'idle' animation with no
     * bone channels, so that the model's animation resource still gets a cache entry.
     */
    private static final String FALLBACK_ANIMATIONS_JSON = "{\"idle\":{\"loop\":true,\"bones\":{}}}";
    /**
     * Maps a model id to the fingerprint last accepted by reloadIfChanged. Only that method writes
     * it, first as a baseline and later after each successful reload.
     */
    private static final Map<String, String> loadedFingerprints = new ConcurrentHashMap<>();
    /**
     * Only models with a texture meta file get an entry here, and tick() steps exactly these.
     */
    private static final Map<String, AnimatedTexture> animatedTextures = new ConcurrentHashMap<>();
    /**
     * Holds animation names in the order they appear in the animation file, or just 'idle' for the
     * fallback.
     */
    private static final Map<String, List<String>> animationNames = new ConcurrentHashMap<>();

    private RuntimeModelClientLoader() {
    }

    /**
     * Returns early for a null or unregistered id, and when both the baked model and the baked
     * animation are already cached, so repeated calls are cheap.
     */
    public static void ensureLoaded(@Nullable String modelId) {
        if (modelId == null) {
            return;
        }

        RuntimeModelDefinition definition = RuntimeModelRegistry.getModel(modelId);
        if (definition == null) {
            return;
        }

        if (isBaked(definition)) {
            return;
        }

        // The three loads run in order, and the first exception skips the rest and is only logged.
        // Because isBaked checks only the model and animation, a texture failure after both
        // succeed is not retried by later calls.
        try {
            loadModel(definition);
            loadAnimation(definition);
            loadTexture(definition);
        } catch (Exception exception) {
            LOGGER.error("Failed to load runtime model '{}'", modelId, exception);
        }
    }

    /**
     * Makes the same cache test as isBaked but starts from an id, so an unregistered id gives
     * false.
     */
    public static boolean isLoaded(String modelId) {
        RuntimeModelDefinition definition = RuntimeModelRegistry.getModel(modelId);
        return definition != null
                && GeckoLibCache.getBakedModels().containsKey(definition.modelResource())
                && GeckoLibCache.getBakedAnimations().containsKey(definition.animationResource());
    }

    /**
     * Returns {@code "idle"} if the model has it, otherwise its first known animation name,
     * defaulting to {@code "idle"}.
     */
    public static String getPreferredAnimationName(@Nullable String modelId) {
        if (modelId == null) {
            return "idle";
        }
        RuntimeModelDefinition definition = RuntimeModelRegistry.getModel(modelId);
        if (definition != null) {
            // Baked animations in the GeckoLib cache take precedence over the names recorded at
            // load time.
            BakedAnimations bakedAnimations = GeckoLibCache.getBakedAnimations().get(definition.animationResource());
            if (bakedAnimations != null) {
                Map<String, ?> animMap = bakedAnimations.animations();
                if (animMap != null && !animMap.isEmpty()) {
                    if (animMap.containsKey("idle"))
                        return "idle";
                    // Without 'idle', the first key that the map's iterator yields is used.
                    return animMap.keySet().iterator().next();
                }
            }
        }
        // Reached when nothing is baked for the model or its map is empty. For example, recorded
        // names [walk, run] give 'walk'.
        List<String> names = animationNames.get(modelId);
        if (names != null && !names.isEmpty()) {
            return names.contains("idle") ? "idle" : names.get(0);
        }
        return "idle";
    }

    /**
     * Frame durations from texture meta files are counted in calls to this method.
     */
    public static void tick() {
        for (AnimatedTexture texture : animatedTextures.values()) {
            texture.tick();
        }
    }

    private static boolean isBaked(RuntimeModelDefinition definition) {
        return GeckoLibCache.getBakedModels().containsKey(definition.modelResource())
                && GeckoLibCache.getBakedAnimations().containsKey(definition.animationResource());
    }

    /**
     * Loads the model if it is not yet cached, then compares fingerprints. The first call for an
     * id only records a baseline and reloads nothing.
     */
    public static void reloadIfChanged(@Nullable String modelId) {
        if (modelId == null) {
            return;
        }

        RuntimeModelDefinition definition = RuntimeModelRegistry.getModel(modelId);
        if (definition == null) {
            return;
        }

        if (!isBaked(definition)) {
            ensureLoaded(modelId);
        }

        String newFingerprint = buildFingerprint(definition);
        // putIfAbsent returns null when no baseline existed, and it stores the new fingerprint in
        // the same step.
        String oldFingerprint = loadedFingerprints.putIfAbsent(modelId, newFingerprint);
        if (oldFingerprint == null || newFingerprint.equals(oldFingerprint)) {
            return;
        }

        try {
            loadModel(definition);
            loadAnimation(definition);
            loadTexture(definition);
            // The fingerprint advances only after all three loads succeed, so a failed reload is
            // attempted again on the next call while the files still differ.
            loadedFingerprints.put(modelId, newFingerprint);
            LOGGER.info("Reloaded runtime model '{}' after file changes", modelId);
        } catch (Exception exception) {
            LOGGER.error("Failed to reload changed runtime model '{}'", modelId, exception);
        }
    }

    /**
     * Joins the modification times and sizes of all five files, using -1 for absent optional
     * files. With no meta, animation or glowmask file the result looks like
     * mt:tt:-1:-1:-1:ms:ts:-1:-1:-1. Any edit that changes a time or size changes the string.
     */
    private static String buildFingerprint(RuntimeModelDefinition definition) {
        try {
            long modelTime = Files.getLastModifiedTime(definition.modelFile()).toMillis();
            long textureTime = Files.getLastModifiedTime(definition.textureFile()).toMillis();
            long textureMetaTime = definition.textureMetaFile() != null
                    ? Files.getLastModifiedTime(definition.textureMetaFile()).toMillis()
                    : -1L;
            long animationTime = definition.animationFile() != null
                    ? Files.getLastModifiedTime(definition.animationFile()).toMillis()
                    : -1L;
            long glowmaskTime = definition.glowmaskFile() != null
                    ? Files.getLastModifiedTime(definition.glowmaskFile()).toMillis()
                    : -1L;

            long modelSize = Files.size(definition.modelFile());
            long textureSize = Files.size(definition.textureFile());
            long textureMetaSize = definition.textureMetaFile() != null ? Files.size(definition.textureMetaFile()) : -1L;
            long animationSize = definition.animationFile() != null ? Files.size(definition.animationFile()) : -1L;
            long glowmaskSize = definition.glowmaskFile() != null ? Files.size(definition.glowmaskFile()) : -1L;

            return modelTime + ":" + textureTime + ":" + textureMetaTime + ":" + animationTime + ":" + glowmaskTime + ":"
                    + modelSize + ":" + textureSize + ":" + textureMetaSize + ":" + animationSize + ":" + glowmaskSize;
        } catch (IOException exception) {
            // Unreadable files yield 'unknown', which differs from any real fingerprint and so
            // leads reloadIfChanged to attempt a reload.
            LOGGER.warn("Unable to build fingerprint for {}", definition.id(), exception);
            return "unknown";
        }
    }

    /**
     * Parses the geometry JSON into GeckoLib's raw model, builds its bone tree and bakes it with
     * the factory chosen from the model resource. The put replaces any earlier baked model under
     * that resource, which is how reloads take effect.
     */
    private static void loadModel(RuntimeModelDefinition definition) throws IOException {
        String json = Files.readString(definition.modelFile(), StandardCharsets.UTF_8);
        Model parsedModel = JsonUtil.GEO_GSON.fromJson(json, Model.class);
        GeometryTree geometryTree = GeometryTree.fromModel(parsedModel);
        BakedGeoModel bakedModel = BakedModelFactory
                .getForNamespace(definition.modelResource().m_135827_())
                .constructGeoModel(geometryTree);

        GeckoLibCache.getBakedModels().put(definition.modelResource(), bakedModel);
    }

    private static void loadAnimation(RuntimeModelDefinition definition) throws IOException {
        // A missing path, or one that is not a regular file, switches to the fallback animation
        // instead of failing.
        if (definition.animationFile() == null || !Files.isRegularFile(definition.animationFile())) {
            loadFallbackAnimation(definition);
            return;
        }

        String json = Files.readString(definition.animationFile(), StandardCharsets.UTF_8);
        JsonObject root = JsonUtil.GEO_GSON.fromJson(json, JsonObject.class);
        JsonElement animationsElement = root != null ? root.get("animations") : null;
        // Without a top-level 'animations' object, the parse exception reaches the caller's catch
        // and nothing is cached for the animation.
        if (animationsElement == null || !animationsElement.isJsonObject()) {
            throw new JsonParseException("animation.json must contain object field 'animations'");
        }

        // Only the 'animations' object is handed to Gson for BakedAnimations, not the whole file.
        BakedAnimations bakedAnimations = JsonUtil.GEO_GSON.fromJson(animationsElement, BakedAnimations.class);
        GeckoLibCache.getBakedAnimations().put(definition.animationResource(), bakedAnimations);

        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : animationsElement.getAsJsonObject().entrySet()) {
            names.add(entry.getKey());
        }
        animationNames.put(definition.id(), names);

        LOGGER.info("Loaded runtime model '{}' animations: {}", definition.id(), names);
    }

    private static void loadFallbackAnimation(RuntimeModelDefinition definition) {
        BakedAnimations bakedAnimations = JsonUtil.GEO_GSON.fromJson(FALLBACK_ANIMATIONS_JSON, BakedAnimations.class);
        GeckoLibCache.getBakedAnimations().put(definition.animationResource(), bakedAnimations);

        List<String> names = new ArrayList<>();
        names.add("idle");
        animationNames.put(definition.id(), names);

        LOGGER.info("Loaded runtime model '{}' without animation.json, using fallback 'idle' animation", definition.id());
    }

    /**
     * Builds an animated texture when a texture meta file is given, and otherwise a static
     * DynamicTexture read from the texture file. A glowmask then follows under its own resource if
     * one is defined.
     */
    private static void loadTexture(RuntimeModelDefinition definition) throws IOException {
        TextureManager textureManager = Minecraft.m_91087_().m_91097_();

        // Close previous animated texture if any
        AnimatedTexture oldAnimatedTexture = animatedTextures.remove(definition.id());
        // Removing the entry before closing it takes it out of the map that tick() walks before
        // its source image is released. When the model now has no meta file, the entry stays
        // removed.
        if (oldAnimatedTexture != null) {
            oldAnimatedTexture.close();
        }

        if (definition.textureMetaFile() != null) {
            // Create new animated texture with current source file
            AnimatedTexture animatedTexture = createAnimatedTexture(definition);
            // The DynamicTexture built on the frame image is passed to the texture manager under
            // the model's texture resource, while the helper object is kept for ticking.
            textureManager.m_118495_(definition.textureResource(), animatedTexture.texture);
            animatedTextures.put(definition.id(), animatedTexture);
        } else {
            try (InputStream stream = Files.newInputStream(definition.textureFile())) {
                textureManager.m_118495_(definition.textureResource(), new DynamicTexture(NativeImage.m_85058_(stream)));
            }
        }

        if (definition.glowmaskFile() != null) {
            try (InputStream stream = Files.newInputStream(definition.glowmaskFile())) {
                NativeImage glowImage = NativeImage.m_85058_(stream);
                // Cleaning happens before the image is wrapped, so the DynamicTexture is built
                // from the cleaned pixels.
                sanitizeTransparentPixels(glowImage);
                int width = glowImage.m_84982_();
                int height = glowImage.m_85084_();
                textureManager.m_118495_(definition.glowmaskResource(), new DynamicTexture(glowImage));
                LOGGER.info("Loaded runtime model '{}' glowmask: {}x{}, resource={}", definition.id(), width, height,
                        definition.glowmaskResource());
            }
        }
    }

    /**
     * Each pixel whose alpha, read through FastColor.ABGR32, is zero is overwritten with 0, so
     * fully transparent pixels keep no color values.
     */
    private static void sanitizeTransparentPixels(NativeImage image) {
        for (int y = 0; y < image.m_85084_(); y++) {
            for (int x = 0; x < image.m_84982_(); x++) {
                int argb = image.m_84985_(x, y);
                int alpha = FastColor.ABGR32.m_266503_(argb);
                if (alpha == 0) {
                    image.m_84988_(x, y, 0);
                }
            }
        }
    }

    /**
     * A missing or non-object 'animation' entry in the meta JSON is a parse error, raised before
     * the texture file is opened.
     */
    private static AnimatedTexture createAnimatedTexture(RuntimeModelDefinition definition) throws IOException {
        JsonObject textureMetaRoot = JsonUtil.GEO_GSON.fromJson(
                Files.readString(definition.textureMetaFile(), StandardCharsets.UTF_8),
                JsonObject.class);
        JsonObject animation = textureMetaRoot != null && textureMetaRoot.has("animation") && textureMetaRoot.get("animation").isJsonObject()
                ? textureMetaRoot.getAsJsonObject("animation")
                : null;

        if (animation == null) {
            throw new JsonParseException("texture.png.mcmeta must contain 'animation' object");
        }

        NativeImage source;
        try (InputStream stream = Files.newInputStream(definition.textureFile())) {
            source = NativeImage.m_85058_(stream);
        }

        try {
            // Width and height both default to the image width. A 16x64 strip without sizes gives
            // 16x16 frames, 1 column and 4 rows, so indices 0 to 3. Given sizes below 1 become 1.
            int frameWidth = animation.has("width") ? Math.max(1, animation.get("width").getAsInt()) : source.m_84982_();
            int frameHeight = animation.has("height") ? Math.max(1, animation.get("height").getAsInt()) : source.m_84982_();

            // A frame larger than the image is rejected.
            if (source.m_84982_() < frameWidth || source.m_85084_() < frameHeight) {
                throw new JsonParseException("Invalid animation frame size in texture.png.mcmeta");
            }

            // Frames are numbered row by row. A 32x32 image with 16x16 frames has 2 columns and 2
            // rows, so indices 0 to 3, and pixels past the last full frame are ignored.
            int columns = Math.max(1, source.m_84982_() / frameWidth);
            int rows = Math.max(1, source.m_85084_() / frameHeight);
            int maxFrameIndex = (columns * rows) - 1;
            if (maxFrameIndex < 0) {
                throw new JsonParseException("No animation frames");
            }

            // The default frame time and each per-frame time are at least 1, so tick() switches
            // frames at most once per call.
            int defaultFrameTime = animation.has("frametime") ? Math.max(1, animation.get("frametime").getAsInt()) : 1;
            List<Integer> frameIndices = new ArrayList<>();
            List<Integer> frameDurations = new ArrayList<>();

            // Number entries use the default time, object entries take 'index' and an optional
            // 'time', and other element kinds are skipped. An object without 'index' throws, and
            // the catch below handles that.
            if (animation.has("frames") && animation.get("frames").isJsonArray()) {
                for (JsonElement element : animation.getAsJsonArray("frames")) {
                    if (element.isJsonPrimitive()) {
                        int index = element.getAsInt();
                        // Out-of-range indices are clamped: with a last index of 3, -2 becomes 0
                        // and 9 becomes 3.
                        frameIndices.add(clamp(index, maxFrameIndex));
                        frameDurations.add(defaultFrameTime);
                    } else if (element.isJsonObject()) {
                        JsonObject frameObj = element.getAsJsonObject();
                        int index = frameObj.get("index").getAsInt();
                        int time = frameObj.has("time") ? Math.max(1, frameObj.get("time").getAsInt()) : defaultFrameTime;
                        frameIndices.add(clamp(index, maxFrameIndex));
                        frameDurations.add(time);
                    }
                }
            }

            // A missing or empty 'frames' list means every frame in order, each with the default
            // time.
            if (frameIndices.isEmpty()) {
                for (int i = 0; i <= maxFrameIndex; i++) {
                    frameIndices.add(i);
                    frameDurations.add(defaultFrameTime);
                }
            }

            // The first listed frame is copied in now, so the texture shows it before the first
            // frame switch.
            NativeImage currentFrameImage = new NativeImage(frameWidth, frameHeight, true);
            copyFrame(source, currentFrameImage, frameWidth, frameHeight, columns, frameIndices.get(0));
            DynamicTexture texture = new DynamicTexture(currentFrameImage);

            return new AnimatedTexture(texture, source, currentFrameImage, frameWidth, frameHeight, columns, frameIndices, frameDurations);
        } catch (RuntimeException exception) {
            // Any failure here closes the source image, since nothing else owns it yet.
            source.close();
            throw exception;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Copies one frame out of the sheet: index 3 with 2 columns and 16x16 frames starts at x=16,
     * y=16. Callers pass indices no greater than columns*rows-1, which keeps reads inside the
     * image.
     */
    private static void copyFrame(NativeImage source, NativeImage target, int frameWidth, int frameHeight, int columns, int frameIndex) {
        int srcX = (frameIndex % columns) * frameWidth;
        int srcY = (frameIndex / columns) * frameHeight;
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                target.m_84988_(x, y, source.m_84985_(srcX + x, srcY + y));
            }
        }
    }

    /**
     * Holds one animated texture's state: the sheet kept for copying, the frame image behind the
     * DynamicTexture, the grid geometry, and the frame index and duration lists, which always have
     * equal length.
     */
    private static final class AnimatedTexture {
        final DynamicTexture texture;
        final NativeImage sourceImage;
        final NativeImage currentFrameImage;
        final int frameWidth;
        final int frameHeight;
        final int columns;
        final List<Integer> frameIndices;
        final List<Integer> frameDurations;

        /**
         * tickInFrame counts calls since the last switch, and currentFrame is a position in
         * frameIndices, not a sheet index.
         */
        int tickInFrame = 0;
        int currentFrame = 0;

        AnimatedTexture(DynamicTexture texture, NativeImage sourceImage, NativeImage currentFrameImage, int frameWidth, int frameHeight, int columns,
                        List<Integer> frameIndices, List<Integer> frameDurations) {
            this.texture = texture;
            this.sourceImage = sourceImage;
            this.currentFrameImage = currentFrameImage;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.columns = columns;
            this.frameIndices = frameIndices;
            this.frameDurations = frameDurations;
        }

        /**
         * Advances once the current frame's duration in calls is reached. With durations [2, 1],
         * frame 0 shows for two calls and frame 1 for one, then it wraps back to 0.
         */
        void tick() {
            if (frameIndices.isEmpty()) {
                return;
            }

            tickInFrame++;
            int duration = frameDurations.get(currentFrame);
            if (tickInFrame < duration) {
                return;
            }

            tickInFrame = 0;
            currentFrame = (currentFrame + 1) % frameIndices.size();
            int nextFrameIndex = frameIndices.get(currentFrame);
            // Overwrites the pixels of the image the DynamicTexture was built from with the next
            // frame.
            copyFrame(sourceImage, currentFrameImage, frameWidth, frameHeight, columns, nextFrameIndex);
            texture.m_117985_();
        }

        /**
         * Releases the kept sheet image; loadTexture calls this when it replaces the entry.
         */
        void close() {
            sourceImage.close();
        }
    }
}
