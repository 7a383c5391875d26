/*
 * Loads particle type definitions from the config folder, putting back any bundled defaults that
 * are missing first. rescan copies indexed default files from the classpath into the types and
 * textures folders, then reads every .json file in the types folder. It publishes a read-only map
 * from each file's base name to its cleaned texture list. ensureScanned runs the first scan on
 * demand, and the lookup methods read whatever map was last published.
 */
package com.zallatro.particle;

import com.zallatro.particle.emitter.EmitterData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Scans config/zallatro/particles/types/*.json and resolves each to a texture list.
 */
public final class ConfiguredParticleRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path PARTICLES_ROOT = FMLPaths.CONFIGDIR.get()
            .resolve("zallatro")
            .resolve("particles");
    private static final Path TYPES_ROOT = PARTICLES_ROOT.resolve("types");
    private static final Path TEXTURES_ROOT = PARTICLES_ROOT.resolve("textures");
    private static final String DEFAULT_TYPES_INDEX = "/data/zallatro/defaults/particles/types/index.txt";
    private static final String DEFAULT_TYPES_BASE = "/data/zallatro/defaults/particles/types";
    private static final String DEFAULT_TEXTURES_INDEX = "/data/zallatro/defaults/particles/textures/index.txt";
    private static final String DEFAULT_TEXTURES_BASE = "/data/zallatro/defaults/particles/textures";

    /**
     * Replaced as a whole by each rescan, so readers never see a half-built map; it stays empty
     * until the first scan.
     */
    private static volatile Map<String, ConfigParticleDefinition> definitions = Collections.emptyMap();
    /**
     * Set even when a scan fails, so ensureScanned does not retry; only an explicit rescan tries
     * again.
     */
    private static volatile boolean scanned = false;

    private ConfiguredParticleRegistry() {
    }

    /**
     * Synchronized so that concurrent scans cannot interleave their extraction and publication.
     */
    public static synchronized Map<String, ConfigParticleDefinition> rescan() {
        try {
            Files.createDirectories(TYPES_ROOT);
            Files.createDirectories(TEXTURES_ROOT);
        } catch (IOException e) {
            LOGGER.error("Cannot create particle config directories", e);
            // A failure here also drops any definitions from an earlier scan.
            definitions = Collections.emptyMap();
            scanned = true;
            return definitions;
        }
        // Extracting before listing lets files restored on this run show up in the same scan.
        extractDefaultsIfNeeded();

        Map<String, ConfigParticleDefinition> discovered = new LinkedHashMap<>();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> stream = Files.list(TYPES_ROOT)) {
            stream.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(".json"))
                    .forEach(files::add);
        } catch (IOException e) {
            // The scan continues with no files, so the published map ends up empty.
            LOGGER.error("Cannot scan particle types in {}", TYPES_ROOT, e);
        }
        // Sorting by name ignores case, so "alpha.json" comes before "Beta.json". The
        // LinkedHashMap keeps this order, which decides the fallback in getDefinitionForType.
        files.sort(Comparator.comparing(path -> path.getFileName().toString(), String.CASE_INSENSITIVE_ORDER));
        for (Path file : files) {
            String fileName = file.getFileName().toString();
            // The id is the file name with ".json" removed, so "sparks.json" gives "sparks".
            // Because the filter's suffix check is case-sensitive, "X.JSON" is never listed.
            String id = fileName.substring(0, fileName.length() - ".json".length());
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // A root that is not an object throws here; the catch below logs it and skips only
                // this file.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray texturesArray = root.has("textures") ? root.getAsJsonArray("textures") : null;
                if (texturesArray == null || texturesArray.isEmpty()) {
                    LOGGER.warn("Skip particle definition {}: no textures[]", file);
                    continue;
                }
                List<String> textures = new ArrayList<>();
                for (JsonElement entry : texturesArray) {
                    // Objects, arrays and JSON null are ignored, while numbers and booleans become
                    // their string form, so 3 becomes "3".
                    if (!entry.isJsonPrimitive()) {
                        continue;
                    }
                    String token = entry.getAsString().trim();
                    if (!token.isEmpty()) {
                        textures.add(token);
                    }
                }
                // Input such as ["", "  "] trims to nothing, so the file is skipped.
                if (textures.isEmpty()) {
                    LOGGER.warn("Skip particle definition {}: textures[] is empty", file);
                    continue;
                }
                discovered.put(id, new ConfigParticleDefinition(id, List.copyOf(textures)));
            } catch (Exception e) {
                LOGGER.error("Failed parsing particle definition {}", file, e);
            }
        }
        // The wrapped map is built fresh on each scan and is not kept elsewhere, so the published
        // view never changes afterwards.
        definitions = Collections.unmodifiableMap(discovered);
        scanned = true;
        return definitions;
    }

    /**
     * The check is not locked, so two threads may both call rescan; the lock makes them run one
     * after the other, and the second repeats the scan.
     */
    public static void ensureScanned() {
        if (!scanned) {
            rescan();
        }
    }

    public static Path getParticlesRoot() {
        return PARTICLES_ROOT;
    }

    public static Path getTypesRoot() {
        return TYPES_ROOT;
    }

    public static Path getTexturesRoot() {
        return TEXTURES_ROOT;
    }

    public static Map<String, ConfigParticleDefinition> getDefinitions() {
        return definitions;
    }

    @Nullable
    public static ConfigParticleDefinition getDefinition(String id) {
        return definitions.get(id);
    }

    @Nullable
    public static ConfigParticleDefinition getDefinitionForType(EmitterData.ParticleTypes type) {
        // Returns the definition matching the type's default id, otherwise the first in sorted
        // order; it is null only when no definitions exist.
        ConfigParticleDefinition direct = definitions.get(type.defaultDefinitionId());
        if (direct != null) {
            return direct;
        }
        return definitions.values().stream().findFirst().orElse(null);
    }

    private static void extractDefaultsIfNeeded() {
        extractIndexed(DEFAULT_TYPES_INDEX, DEFAULT_TYPES_BASE, TYPES_ROOT);
        extractIndexed(DEFAULT_TEXTURES_INDEX, DEFAULT_TEXTURES_BASE, TEXTURES_ROOT);
    }

    /**
     * Each index entry is a relative path, and backslashes become slashes. For example,
     * "sub\a.png" goes to targetRoot/sub/a.png and is read from the resource base + "/sub/a.png".
     */
    private static void extractIndexed(String indexResourcePath, String baseResourcePath, Path targetRoot) {
        List<String> entries = readIndex(indexResourcePath);
        for (String entry : entries) {
            String normalizedEntry = entry.replace('\\', '/');
            Path target = targetRoot.resolve(normalizedEntry);
            try {
                Files.createDirectories(target.getParent());
            } catch (IOException e) {
                LOGGER.error("Cannot create directory for {}", target, e);
                continue;
            }
            // An existing file is kept as the user left it, so only missing defaults are restored,
            // and a deleted default reappears on the next rescan.
            if (Files.isRegularFile(target)) {
                continue;
            }
            String resourcePath = baseResourcePath + "/" + normalizedEntry;
            try (InputStream in = ConfiguredParticleRegistry.class.getResourceAsStream(resourcePath)) {
                if (in == null) {
                    LOGGER.warn("Default particle resource not found: {}", resourcePath);
                    continue;
                }
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.error("Failed extracting default particle resource {}", resourcePath, e);
            }
        }
    }

    /**
     * Reads one entry per line, trimmed, skipping blank lines and lines starting with "#". A
     * missing or unreadable index yields an empty list, so nothing is extracted.
     */
    private static List<String> readIndex(String resourcePath) {
        try (InputStream in = ConfiguredParticleRegistry.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                LOGGER.warn("Default particle index not found: {}", resourcePath);
                return List.of();
            }
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
                        lines.add(trimmed);
                    }
                }
            }
            return lines;
        } catch (IOException e) {
            LOGGER.error("Failed reading default particle index {}", resourcePath, e);
            return List.of();
        }
    }
}
