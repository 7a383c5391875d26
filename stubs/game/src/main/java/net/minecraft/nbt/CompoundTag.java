// Stand-in for Minecraft's CompoundTag: named values, written as SNBT by toString().
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128385_(String key, int[] value) {
        values.put(key, value.clone());
    }

    /**
     * Returns the tag just stored, whereas Minecraft returns the tag that the key held before, or
     * null.
     */
    public Tag m_128365_(String key, Tag value) {
        values.put(key, value);
        return value;
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int[] m_128465_(String key) {
        return values.get(key) instanceof int[] a ? a.clone() : new int[0];
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /**
     * Compares SNBT text, and that text follows insertion order, so two tags with the same entries
     * added in a different order are unequal here; Minecraft compares the entry maps, where order
     * does not matter.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && toString().equals(t.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> key(e.getKey()) + ":" + snbt(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String key(String key) {
        return key.matches("[A-Za-z0-9._+-]+") ? key : quote(key);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String snbt(Object v) {
        if (v instanceof Float f) {
            return String.format(Locale.ROOT, "%sf", f);
        }
        if (v instanceof Byte b) {
            return b + "b";
        }
        if (v instanceof Long l) {
            return l + "L";
        }
        if (v instanceof Short s) {
            return s + "s";
        }
        if (v instanceof Double d) {
            return d + "d";
        }
        if (v instanceof String s) {
            return quote(s);
        }
        if (v instanceof int[] a) {
            return IntStream.of(a).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
        }
        return String.valueOf(v);
    }
}
