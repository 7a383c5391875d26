// Stand-in for Minecraft's TagParser: reads the SNBT that CompoundTag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    /**
     * Malformed text throws IllegalArgumentException here, where Minecraft's parser throws its
     * checked syntax exception.
     */
    public static CompoundTag m_129359_(String snbt) {
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.i != snbt.length()) {
            throw p.error("Unexpected trailing data");
        }
        return tag;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at: " + i);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private void expect(char c) {
        skip();
        if (i >= s.length() || s.charAt(i) != c) {
            throw error("Expected '" + c + "'");
        }
        i++;
    }

    private boolean peek(char c) {
        skip();
        return i < s.length() && s.charAt(i) == c;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = string();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.values.put(key, value());
            if (!peek(',')) {
                break;
            }
            i++;
        }
        expect('}');
        return tag;
    }

    private String string() {
        skip();
        if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
            char q = s.charAt(i++);
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                b.append(c == '\\' && i < s.length() ? s.charAt(i++) : c);
            }
            expect(q);
            return b.toString();
        }
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) {
            i++;
        }
        return s.substring(start, i);
    }

    private Object value() {
        if (peek('{')) {
            return compound();
        }
        // Only int arrays ("[I;") are read; Minecraft also parses lists and byte and long arrays.
        if (peek('[')) {
            i++;
            skip();
            if (!s.startsWith("I;", i)) {
                throw error("Only int arrays are supported");
            }
            i += 2;
            List<Integer> ints = new ArrayList<>();
            while (!peek(']')) {
                ints.add(Integer.parseInt(string()));
                if (!peek(',')) {
                    break;
                }
                i++;
            }
            expect(']');
            return ints.stream().mapToInt(Integer::intValue).toArray();
        }
        boolean quoted = peek('"') || peek('\'');
        String text = string();
        if (quoted) {
            return text;
        }
        if (text.isEmpty()) {
            throw error("Expected value");
        }
        try {
            char last = Character.toLowerCase(text.charAt(text.length() - 1));
            String body = text.substring(0, text.length() - 1);
            switch (last) {
                case 'f': return Float.parseFloat(body);
                case 'b': return Byte.parseByte(body);
                case 's': return Short.parseShort(body);
                case 'l': return Long.parseLong(body);
                case 'd': return Double.parseDouble(body);
                default: return text.contains(".") ? (Object) Double.parseDouble(text) : (Object) Integer.parseInt(text);
            }
        } catch (NumberFormatException e) {
            if (text.equals("true") || text.equals("false")) {
                return (byte) (text.equals("true") ? 1 : 0);
            }
            return text;
        }
    }
}
