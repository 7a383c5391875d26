// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): only what ZallaTro and the stand-in game need.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: a longer value is cut down. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value);
    }

    /** setValue: truncated to the max length, then tells the responder. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String m_94155_() { return value; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_93692_(true); }

    @Override
    protected void renderText(GuiGraphics g, int color) {
        g.m_280488_(font, value, x + 4, y + (height - 8) / 2, color);
    }

    /** Host-only: an edit box shows its value. */
    @Override
    public String label() { return value; }
}
