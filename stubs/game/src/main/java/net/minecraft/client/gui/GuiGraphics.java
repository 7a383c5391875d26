// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): records the text drawn, with its colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        record(text.getString(), color);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        record(text, color);
        return x + text.length() * 6;
    }

    private void record(String text, int color) {
        int rgb = color & 0xFFFFFF;
        lines.add(rgb == 0xFFFFFF ? text : text + String.format(" #%06x", rgb));
    }

    /** Host-only: every text drawn so far, "text" or "text #rrggbb" when not white. */
    public List<String> lines() { return lines; }
}
