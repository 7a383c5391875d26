// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): only what ZallaTro and the stand-in game need.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** init(Minecraft, width, height): stores them, then runs the init hook. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_ != null ? minecraft.f_91062_ : new Font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    /** init hook */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() { widgets.clear(); }

    /** setFocused: the given widget takes the focus from the others. */
    public void m_7522_(AbstractWidget focused) {
        for (AbstractWidget w : widgets) w.m_93692_(w == focused);
    }

    /** render: renders each widget. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground: nothing to record. */
    public void m_280273_(GuiGraphics g) {}

    /** keyPressed: passed to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        for (AbstractWidget w : new ArrayList<>(widgets))
            if (w.m_93696_()) return w.m_7933_(keyCode, scanCode, modifiers);
        return false;
    }

    /** onClose */
    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** hasAltDown */
    public static boolean m_96639_() { return standin.Keys.alt; }

    /** Host-only. */
    public List<AbstractWidget> widgets() { return widgets; }

    /** Host-only. */
    public Component title() { return f_96539_; }
}
