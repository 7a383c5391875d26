/*
 * Builds and holds the table of runtime models read from a config subfolder, and passes
 * client-only model work to the client loader. rescan creates the folder and lists its subfolders
 * in case-insensitive name order. Each subfolder that has both required files becomes a definition
 * with four namespaced resource locations, and the result is published as one unmodifiable map. If
 * nothing is found, rescan unpacks the bundled defaults and scans once more. The lookup methods
 * read whichever map was last published, so callers see an empty table until rescan or
 * ensureScanned has run.
 */
package com.zallatro.model;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Finds runtime models: each subfolder of config/zallatro holding model.json and texture.png
 * becomes one definition keyed by its folder name.
 */
public final class RuntimeModelRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Resolved once, when the class loads, from FML's config directory.
     */
    private static final Path MODELS_ROOT = FMLPaths.CONFIGDIR.get().resolve("zallatro");
    private static final String MODEL_FILE_NAME = "model.json";
    private static final String TEXTURE_FILE_NAME = "texture.png";
    private static final String TEXTURE_META_FILE_NAME = "texture.png.mcmeta";
    private static final String ANIMATION_FILE_NAME = "animation.json";
    private static final String GLOWMASK_FILE_NAME = "glowmask.png";

    // 默认模型的 jar 内资源路径前缀
    private static final String DEFAULTS_RESOURCE_PATH = "/data/zallatro/defaults/";

    // 默认模型名称列表（与 resources/data/zallatro/defaults/ 下的目录对应）
    private static final String[] DEFAULT_MODEL_NAMES = {"dragon"};
    /**
     * Files copied for each default model; the mcmeta file is not among them, so extracted
     * defaults never carry texture metadata.
     */
    private static final String[] DEFAULT_MODEL_FILES = {
            MODEL_FILE_NAME, TEXTURE_FILE_NAME, ANIMATION_FILE_NAME, GLOWMASK_FILE_NAME
    };

    /**
     * rescan replaces this map whole rather than editing it, so a reader holding the old map keeps
     * a consistent snapshot; volatile makes the new map visible to other threads.
     */
    private static volatile Map<String, RuntimeModelDefinition> models = Collections.emptyMap();
    /**
     * Set only after a scan has got past folder creation and listing, so ensureScanned tries again
     * after either of those fails.
     */
    private static volatile boolean scannedAtLeastOnce = false;

    private RuntimeModelRegistry() {
    }

    /**
     * Synchronized so two scans cannot interleave their writes to models; returns the map it has
     * just published.
     */
    public static synchronized Map<String, RuntimeModelDefinition> rescan() {
        Map<String, RuntimeModelDefinition> discovered = new LinkedHashMap<>();

        try {
            Files.createDirectories(MODELS_ROOT);
        } catch (IOException ex) {
            LOGGER.error("Cannot create model config folder: {}", MODELS_ROOT, ex);
            // On failure the table is emptied, but scannedAtLeastOnce is left as it was.
            models = Collections.emptyMap();
            return models;
        }

        List<Path> directories = new ArrayList<>();
        try (Stream<Path> stream = Files.list(MODELS_ROOT)) {
            stream.filter(Files::isDirectory).forEach(directories::add);
        } catch (IOException ex) {
            LOGGER.error("Cannot list model folders in {}", MODELS_ROOT, ex);
            models = Collections.emptyMap();
            return models;
        }

        // Sorting makes the LinkedHashMap, and so getModelIds, list models in a stable order, for
        // example "alpha", "Beta", "gamma", whatever order Files.list returns them in.
        directories.sort(Comparator.comparing(path -> path.getFileName().toString(), String.CASE_INSENSITIVE_ORDER));

        for (Path directory : directories) {
            String modelId = directory.getFileName().toString();
            Path modelFile = directory.resolve(MODEL_FILE_NAME);
            Path textureFile = directory.resolve(TEXTURE_FILE_NAME);
            Path textureMetaFile = directory.resolve(TEXTURE_META_FILE_NAME);
            Path animationFile = directory.resolve(ANIMATION_FILE_NAME);
            Path glowmaskFile = directory.resolve(GLOWMASK_FILE_NAME);

            // Only these two files are required; the other three are optional and are stored as
            // null when absent.
            if (!Files.isRegularFile(modelFile) || !Files.isRegularFile(textureFile)) {
                LOGGER.warn("Skip model folder {}: required files model.json/texture.png not found", directory);
                continue;
            }

            // The id keeps the folder name as typed, but resource paths use the escaped form,
            // e.g. "Red dragon" becomes "_0052ed_0020dragon", so no two folders share a path.
            String safePath = toSafePath(modelId);
            // All four resource locations share the escaped folder segment; the glowmask sits
            // beside the texture under textures/runtime, with a _glowmask suffix.
            RuntimeModelDefinition definition = new RuntimeModelDefinition(
                    modelId,
                    directory,
                    modelFile,
                    textureFile,
                    Files.isRegularFile(textureMetaFile) ? textureMetaFile : null,
                    Files.isRegularFile(animationFile) ? animationFile : null,
                    Files.isRegularFile(glowmaskFile) ? glowmaskFile : null,
                    new ResourceLocation("zallatro", "geo/runtime/" + safePath + "/model.json"),
                    new ResourceLocation("zallatro", "textures/runtime/" + safePath + "/texture.png"),
                    new ResourceLocation("zallatro", "animations/runtime/" + safePath + "/animation.json"),
                    new ResourceLocation("zallatro", "textures/runtime/" + safePath + "/texture_glowmask.png")
            );
            // Keyed by the raw folder name, not the escaped path, so lookups by id use the name
            // exactly as it appears on disk.
            discovered.put(modelId, definition);
        }

        models = Collections.unmodifiableMap(discovered);
        scannedAtLeastOnce = true;

        // The nested call sees the folder the defaults were unpacked into. With the single default
        // name, that folder now exists, so extractDefaultModels returns false there and the
        // recursion stops after one level.
        if (models.isEmpty() && extractDefaultModels()) {
            return rescan();
        }

        return models;
    }

    /**
     * 未找到任何模型时，将 jar 内置的默认模型解压到配置目录。
     * 仅当目标文件夹不存在时才提取，不会覆盖用户已有文件。
     *
     * @return true 如果至少提取了一个模型
     */
    private static boolean extractDefaultModels() {
        boolean extracted = false;
        for (String modelName : DEFAULT_MODEL_NAMES) {
            Path modelDir = MODELS_ROOT.resolve(modelName);
            if (Files.isDirectory(modelDir)) {
                continue; // 已存在，不覆盖
            }
            try {
                Files.createDirectories(modelDir);
                for (String fileName : DEFAULT_MODEL_FILES) {
                    String resourcePath = DEFAULTS_RESOURCE_PATH + modelName + "/" + fileName;
                    try (InputStream in = RuntimeModelRegistry.class.getResourceAsStream(resourcePath)) {
                        if (in == null) {
                            continue; // jar 内没有该文件时跳过
                        }
                        Files.copy(in, modelDir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                LOGGER.info("Extracted default model '{}' to {}", modelName, modelDir);
                // Counts as extracted once the folder exists, even if the jar held none of the
                // files; the following rescan then skips that empty folder with a warning.
                extracted = true;
            } catch (IOException ex) {
                // A failure for one name is logged and the loop moves on; a folder created before
                // the failure stays, and it blocks later extraction of that name.
                LOGGER.error("Failed to extract default model '{}'", modelName, ex);
            }
        }
        return extracted;
    }

    /**
     * Scans only if no scan has completed, so repeated calls are cheap; a scan that failed early
     * leaves the flag false and is tried again.
     */
    public static void ensureScanned() {
        if (!scannedAtLeastOnce) {
            rescan();
        }
    }

    public static Map<String, RuntimeModelDefinition> getModels() {
        return models;
    }

    /**
     * Returns a fresh mutable copy in scan order; changing it does not touch the registry.
     */
    public static List<String> getModelIds() {
        return new ArrayList<>(models.keySet());
    }

    @Nullable
    public static RuntimeModelDefinition getModel(String id) {
        return models.get(id);
    }

    @Nullable
    public static String resolveModelId(@Nullable String requested) {
        // Gives back the id unchanged when it is a key of the current map, and null otherwise,
        // including for null input. Matching is exact, so the case must agree with the folder
        // name.
        if (requested == null || !models.containsKey(requested)) {
            return null;
        }
        return requested;
    }

    public static Path getModelsRoot() {
        return MODELS_ROOT;
    }

    public static void ensureClientLoaded(@Nullable String modelId) {
        // Every client-facing method checks the physical side first; on a dedicated server each
        // one does nothing or returns a fixed value (false or "idle").
        if (FMLEnvironment.dist.isClient()) {
            ClientBridge.ensureLoaded(modelId);
        }
    }

    public static void reloadClientModelIfChanged(@Nullable String modelId) {
        if (FMLEnvironment.dist.isClient()) {
            ClientBridge.reloadIfChanged(modelId);
        }
    }

    public static boolean isClientModelLoaded(String modelId) {
        if (!FMLEnvironment.dist.isClient()) {
            return false;
        }
        return ClientBridge.isLoaded(modelId);
    }

    public static String getPreferredAnimationName(@Nullable String modelId) {
        if (!FMLEnvironment.dist.isClient()) {
            return "idle";
        }
        return ClientBridge.getPreferredAnimationName(modelId);
    }

    public static void tickClientAnimations() {
        if (FMLEnvironment.dist.isClient()) {
            ClientBridge.tick();
        }
    }

    /**
     * Holds the only references to RuntimeModelClientLoader, and is reached only after an isClient
     * check, so that class is used only on the client.
     */
    private static final class ClientBridge {
        static void ensureLoaded(@Nullable String modelId) {
            RuntimeModelClientLoader.ensureLoaded(modelId);
        }

        static void reloadIfChanged(@Nullable String modelId) {
            RuntimeModelClientLoader.reloadIfChanged(modelId);
        }

        static boolean isLoaded(String modelId) {
            return RuntimeModelClientLoader.isLoaded(modelId);
        }

        static String getPreferredAnimationName(@Nullable String modelId) {
            return RuntimeModelClientLoader.getPreferredAnimationName(modelId);
        }

        static void tick() {
            RuntimeModelClientLoader.tick();
        }
    }

    /**
     * Keeps a-z, 0-9, '-', '/' and '.', and writes any other character, '_' included, as '_' and
     * its four hex digits, so the result uses only the character set Minecraft resource paths
     * accept and distinct names stay distinct. Example: "Dragon #2" becomes "_0044ragon_0020_00232".
     */
    private static String toSafePath(String raw) {
        StringBuilder builder = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '/' || ch == '.') {
                builder.append(ch);
            } else {
                // Formats the UTF-16 code unit, so a character outside the Basic Multilingual
                // Plane becomes two escape groups. Uppercase letters are escaped too, because only
                // lowercase passes the check above.
                builder.append(String.format(Locale.ROOT, "_%04x", (int) ch));
            }
        }
        return builder.toString();
    }
}
