/*
 * Turns a particle texture token into a ResolvedParticleTexture holding image size, frame layout,
 * frame time and blur, and caches the result per trimmed token. Tokens in the mna namespace are
 * read as PNG files under the configured textures root and uploaded as dynamic textures under a
 * zallatro id. Any other namespace is read from the resource manager under textures/particle. Both
 * paths read an optional .mcmeta beside the image, and both count frames by treating the image as
 * a vertical strip of square frames.
 */
package com.zallatro.client.particle;

import com.zallatro.particle.ConfiguredParticleRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Resolves particle texture tokens into GL textures.
 *
 * <p>Supported token forms:
 * <ul>
 *   <li>Resource id: {@code minecraft:flame} (resolved to {@code textures/particle/flame.png}).</li>
 *   <li>MNA config shortcut: {@code mna:name} (resolved from the configured particle textures root).</li>
 * </ul>
 * </p>
 */
public final class ConfigParticleTextureManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Tokens whose namespace equals this are read from the config textures root instead of from
     * game resources.
     */
    private static final String CONFIG_DOMAIN = "mna";

    private static final Map<String, ResolvedParticleTexture> CACHE = new ConcurrentHashMap<>();

    private ConfigParticleTextureManager() {
    }

    /**
     * Null and blank tokens give null without touching the cache, and surrounding spaces don't
     * create separate entries. When resolution fails the mapping function returns null, which
     * computeIfAbsent does not store, so a failing token is retried on every call.
     */
    @Nullable
    public static ResolvedParticleTexture resolveTexture(String textureToken) {
        String key = textureToken == null ? "" : textureToken.trim();
        if (key.isEmpty()) {
            return null;
        }
        return CACHE.computeIfAbsent(key, ConfigParticleTextureManager::resolveInternal);
    }

    @Nullable
    private static ResolvedParticleTexture resolveInternal(String token) {
        // A null here means the token couldn't be turned into a location, and resolution stops.
        ResourceLocation location = ResourceLocation.m_135820_(token);
        if (location == null) {
            return null;
        }

        if (CONFIG_DOMAIN.equals(location.m_135827_())) {
            return resolveConfigTexture(location);
        }
        return resolveResourceTexture(location);
    }

    @Nullable
    private static ResolvedParticleTexture resolveResourceTexture(ResourceLocation location) {
        // A token such as foo:sparks/blue becomes foo:textures/particle/sparks/blue.png.
        ResourceLocation pngLocation = new ResourceLocation(
            location.m_135827_(),
            "textures/particle/" + location.m_135815_() + ".png"
        );

        Minecraft minecraft = Minecraft.m_91087_();
        try (InputStream in = minecraft.m_91098_().m_215595_(pngLocation)) {
            NativeImage image = NativeImage.m_85058_(in);
            // The image is read only for its size and closed in finally. The returned id is the
            // PNG location itself; no copy is registered.
            try {
                TextureMeta meta = readResourceMeta(minecraft, pngLocation);
                int frameWidth = image.m_84982_();
                // Frames are taken as square, so the frame height equals the image width: a 16x64
                // image gives four 16x16 frames.
                int frameHeight = frameWidth;
                int frameCount = computeFrameCount(frameWidth, image.m_85084_());

                return new ResolvedParticleTexture(
                    pngLocation,
                    image.m_84982_(),
                    image.m_85084_(),
                    frameWidth,
                    frameHeight,
                    frameCount,
                    Math.max(1, meta.frameTime),
                    meta.blur
                );
            } finally {
                image.close();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load particle texture {}", pngLocation, e);
            return null;
        }
    }

    @Nullable
    private static ResolvedParticleTexture resolveConfigTexture(ResourceLocation location) {
        // The token's path names a file relative to the textures root, so mna:sparks/blue reads
        // sparks/blue.png under it.
        Path texturePath = ConfiguredParticleRegistry.getTexturesRoot()
            .resolve(location.m_135815_() + ".png")
            .normalize();

        // Reject paths that escape the textures root
        if (!texturePath.startsWith(ConfiguredParticleRegistry.getTexturesRoot())) {
            return null;
        }

        // A missing file, or a path that is a directory, gives null without logging.
        if (!Files.isRegularFile(texturePath)) {
            return null;
        }

        try (InputStream in = Files.newInputStream(texturePath)) {
            // Unlike the resource path, this image is not closed here; it is passed to the
            // DynamicTexture registered below.
            NativeImage image = NativeImage.m_85058_(in);
            // The id comes from the sanitized path. For example, "sparks/blue fire" becomes
            // zallatro:config_particles/sparks/blue_fire.
            ResourceLocation textureId = new ResourceLocation(
                "zallatro",
                "config_particles/" + sanitizePath(location.m_135815_())
            );
            // Paths that sanitize to the same string, such as "a b" and "a_b", map to the same
            // texture id.
            Minecraft.m_91087_().m_91097_().m_118495_(textureId, new DynamicTexture(image));

            // Metadata sits beside the PNG with .mcmeta appended, as in blue.png.mcmeta; if it is
            // absent the defaults apply.
            TextureMeta meta = readFileMeta(texturePath.resolveSibling(texturePath.getFileName().toString() + ".mcmeta"));
            int frameWidth = image.m_84982_();
            int frameHeight = frameWidth;
            int frameCount = computeFrameCount(frameWidth, image.m_85084_());

            return new ResolvedParticleTexture(
                textureId,
                image.m_84982_(),
                image.m_85084_(),
                frameWidth,
                frameHeight,
                frameCount,
                Math.max(1, meta.frameTime),
                meta.blur
            );
        } catch (IOException e) {
            LOGGER.error("Failed to load particle texture {}", texturePath, e);
            return null;
        }
    }

    /**
     * Counts square frames stacked vertically: 16 wide by 48 high gives 3. A zero width, an image
     * no taller than it is wide, or a height that isn't an exact multiple of the width (16x40, for
     * example) counts as one frame.
     */
    private static int computeFrameCount(int frameWidth, int height) {
        if (frameWidth > 0 && height > frameWidth) {
            if (height % frameWidth != 0) {
                return 1;
            }
            return Math.max(1, height / frameWidth);
        }
        return 1;
    }

    /**
     * Any IOException, including a missing .mcmeta, quietly falls back to the defaults. The file
     * path instead logs read failures.
     */
    private static TextureMeta readResourceMeta(Minecraft minecraft, ResourceLocation pngLocation) {
        ResourceLocation metaLocation = new ResourceLocation(pngLocation.m_135827_(), pngLocation.m_135815_() + ".mcmeta");
        try (InputStream in = minecraft.m_91098_().m_215595_(metaLocation)) {
            return parseMeta(in);
        } catch (IOException ignored) {
            return TextureMeta.DEFAULT;
        }
    }

    private static TextureMeta readFileMeta(Path metaPath) {
        if (!Files.isRegularFile(metaPath)) {
            return TextureMeta.DEFAULT;
        }
        try (InputStream in = Files.newInputStream(metaPath)) {
            return parseMeta(in);
        } catch (IOException e) {
            LOGGER.warn("Failed to read particle texture metadata {}", metaPath, e);
            return TextureMeta.DEFAULT;
        }
    }

    /**
     * Only animation.frametime and texture.blur are read, and frametime is clamped to at least 1,
     * so 0 or -5 become 1. A parse error, a wrong JSON type or a root that isn't an object returns
     * the defaults instead of throwing.
     */
    private static TextureMeta parseMeta(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            int frameTime = 1;
            boolean blur = false;

            if (root.has("animation") && root.get("animation").isJsonObject()) {
                JsonObject animation = root.getAsJsonObject("animation");
                if (animation.has("frametime")) {
                    frameTime = Math.max(1, animation.get("frametime").getAsInt());
                }
            }

            if (root.has("texture") && root.get("texture").isJsonObject()) {
                JsonObject texture = root.getAsJsonObject("texture");
                if (texture.has("blur")) {
                    blur = texture.get("blur").getAsBoolean();
                }
            }

            return new TextureMeta(frameTime, blur);
        } catch (Exception e) {
            return TextureMeta.DEFAULT;
        }
    }

    /**
     * Keeps ASCII letters, digits, underscore, slash and hyphen and replaces every other character
     * with one underscore, so the length doesn't change. Dots are replaced too: a.b becomes a_b.
     */
    private static String sanitizePath(String input) {
        StringBuilder result = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            boolean safe = (ch >= 'a' && ch <= 'z')
                || (ch >= 'A' && ch <= 'Z')
                || (ch >= '0' && ch <= '9')
                || ch == '_'
                || ch == '/'
                || ch == '-';
            result.append(safe ? ch : '_');
        }
        return result.toString();
    }

    /**
     * A frame time of 1 and no blur are used whenever metadata is missing or unreadable.
     */
    private record TextureMeta(int frameTime, boolean blur) {
        private static final TextureMeta DEFAULT = new TextureMeta(1, false);
    }
}
