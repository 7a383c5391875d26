// Stand-in for Minecraft's TextureManager: registered textures, else PNGs loaded from the class path.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.*;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public TextureManager() {
    }

    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    public AbstractTexture m_118506_(ResourceLocation id) { return textures.computeIfAbsent(id, TextureManager::load); }

    private static AbstractTexture load(ResourceLocation id) {
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(id)) {
            return new Loaded(id, NativeImage.m_85058_(in));
        } catch (IOException e) {
            return new Loaded(id, null);
        }
    }

    /** Host-only: every texture registered or loaded so far. */
    public Map<ResourceLocation, AbstractTexture> textures() { return Collections.unmodifiableMap(textures); }

    /** A texture read from resources; image is null for the missing texture. */
    public static final class Loaded extends AbstractTexture {
        public final ResourceLocation id;
        public final NativeImage image;

        Loaded(ResourceLocation id, NativeImage image) { this.id = id; this.image = image; }

        @Override
        public String toString() { return image == null ? "missing:" + id : id + " " + image.m_84982_() + "x" + image.m_85084_(); }
    }
}
