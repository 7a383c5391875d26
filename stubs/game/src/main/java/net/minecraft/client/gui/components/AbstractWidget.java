// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components): only what ZallaTro and the stand-in game need.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true, f_93624_ = true;
    protected int x, y, width, height;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }

    /** onClick: nothing by default. */
    public void m_5716_(double mouseX, double mouseY) {}

    /** keyPressed: not handled by default. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    /** render: draws the widget's text when visible, grey when inactive. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) renderText(g, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    protected void renderText(GuiGraphics g, int color) {
        g.m_280653_(null, message, x + width / 2, y + (height - 8) / 2, color);
    }

    /** Host-only: the text the widget shows. */
    public String label() { return message.getString(); }
}
