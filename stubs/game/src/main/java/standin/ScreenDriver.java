// Stand-in game part: the screen commands (screen, click, slide, type, key, clipboard, close) acting on the open Screen.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.gui.widget.ForgeSlider;

public final class ScreenDriver {
    private ScreenDriver() {}

    public static boolean handle(String cmd, String arg, PrintStream out) {
        if (!List.of("screen", "click", "slide", "type", "key", "clipboard", "close").contains(cmd)) return false;
        arg = arg == null ? "" : arg.trim();
        Minecraft mc = Minecraft.m_91087_();
        if (cmd.equals("clipboard")) {
            if (arg.isEmpty()) out.println("clipboard: " + mc.f_91068_.m_90876_());
            else mc.f_91068_.m_90911_(arg);
            return true;
        }
        Screen s = mc.f_91080_;
        if (s == null) {
            out.println("no screen");
            return true;
        }
        switch (cmd) {
            case "screen" -> {
                GuiGraphics g = new GuiGraphics();
                s.m_88315_(g, 0, 0, 0);
                out.println("title: " + s.title().getString());
                for (String line : g.lines()) out.println("text: " + line);
                for (AbstractWidget w : s.widgets())
                    out.println("[" + kind(w) + "] " + w.label() + (w.f_93623_ ? "" : " (inactive)") + (w.f_93624_ ? "" : " (hidden)"));
            }
            case "click" -> {
                AbstractWidget w = find(s, arg, AbstractWidget.class, out);
                if (w != null) {
                    focus(s, w);
                    w.m_5716_(w.m_252754_(), w.m_252907_());
                }
            }
            case "slide" -> {
                int sp = arg.lastIndexOf(' ');
                if (sp < 0) {
                    out.println("usage: slide <label> <value>");
                    return true;
                }
                double v;
                try {
                    v = Double.parseDouble(arg.substring(sp + 1));
                } catch (NumberFormatException e) {
                    out.println("bad value " + arg.substring(sp + 1));
                    return true;
                }
                ForgeSlider w = find(s, arg.substring(0, sp).trim(), ForgeSlider.class, out);
                if (w != null) w.slide(v);
            }
            case "type" -> {
                EditBox box = null;
                for (AbstractWidget w : s.widgets()) if (box == null && w instanceof EditBox e) box = e;
                if (box == null) out.println("no edit box");
                else {
                    focus(s, box);
                    box.m_94144_(arg);
                }
            }
            case "key" -> {
                if (arg.equals("enter")) s.m_7933_(257, 0, 0);
                else out.println("unknown key " + arg);
            }
            default -> s.m_7379_();
        }
        return true;
    }

    private static String kind(AbstractWidget w) {
        return w instanceof Button ? "button" : w instanceof ForgeSlider ? "slider" : w instanceof EditBox ? "edit" : "widget";
    }

    private static void focus(Screen s, AbstractWidget target) {
        for (AbstractWidget w : s.widgets()) w.m_93692_(w == target);
    }

    /** The widget of that type whose label (or message) equals, else starts with, the text; inactive or hidden ones refuse. */
    private static <T extends AbstractWidget> T find(Screen s, String label, Class<T> type, PrintStream out) {
        List<T> all = new ArrayList<>();
        for (AbstractWidget w : s.widgets()) if (type.isInstance(w)) all.add(type.cast(w));
        T hit = null;
        for (T w : all) if (hit == null && (w.label().equals(label) || w.m_6035_().getString().equals(label))) hit = w;
        for (T w : all) if (hit == null && !label.isEmpty() && (w.label().startsWith(label) || w.m_6035_().getString().startsWith(label))) hit = w;
        if (hit == null) out.println((type == ForgeSlider.class ? "no slider " : "no widget ") + label);
        else if (!hit.f_93623_ || !hit.f_93624_) {
            out.println("inactive: " + hit.label());
            return null;
        }
        return hit;
    }
}
