// Stand-in for Forge's ForgeSlider (net.minecraftforge.client.gui.widget): only what ZallaTro and the stand-in game need.
package net.minecraftforge.client.gui.widget;

import java.util.Locale;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ForgeSlider extends AbstractWidget {
    protected final Component prefix, suffix;
    protected final double minValue, maxValue, stepSize;
    protected final int precision;
    protected final boolean drawString;
    protected double value;

    public ForgeSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                       double maxValue, double currentValue, double stepSize, int precision, boolean drawString) {
        super(x, y, width, height, Component.m_237119_());
        this.prefix = prefix; this.suffix = suffix;
        this.minValue = minValue; this.maxValue = maxValue; this.stepSize = stepSize;
        this.precision = precision; this.drawString = drawString;
        setValue(currentValue);
    }

    public double getValue() { return value; }

    public int getValueInt() { return (int) Math.round(value); }

    /** Clamps to min..max and snaps to the step (when > 0); does not call m_5697_. */
    public void setValue(double v) {
        v = Math.max(minValue, Math.min(maxValue, v));
        if (stepSize > 0) v = Math.max(minValue, Math.min(maxValue, minValue + Math.round((v - minValue) / stepSize) * stepSize));
        value = v;
        m_93666_(drawString ? Component.m_237113_(prefix.getString()
            + String.format(Locale.ROOT, "%." + Math.max(0, precision) + "f", v) + suffix.getString()) : Component.m_237119_());
    }

    /** applyValue: nothing in the base. */
    protected void m_5697_() {}

    /** Host-only: the player drags the slider to a value. */
    public void slide(double v) {
        setValue(v);
        m_5697_();
    }
}
