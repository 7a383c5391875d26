// Stand-in for Minecraft's chat Component: literal or translatable text, translated from the class path's en_us.json files.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.resources.ResourceLocation;

public class Component {
    private static Map<String, String> language;
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object... args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component m_237113_(String text) {
        return new Component(text, false);
    }

    public static Component m_237115_(String key) {
        return new Component(key, true);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(key, true, args);
    }

    public static Component m_237119_() {
        return m_237113_("");
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return String.format(language().getOrDefault(text, text), shown);
    }

    /**
     * Reads only the en_us.json files on the class path, and only once, where the game loads the
     * selected language from resource packs and reloads it.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (ResourceLocation id : ResourceManager.INSTANCE.list("lang")) {
                if (!id.m_135815_().endsWith("/en_us.json")) {
                    continue;
                }
                try (InputStream in = ResourceManager.INSTANCE.m_215595_(id)) {
                    JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    root.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad language file " + id, e);
                }
            }
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
