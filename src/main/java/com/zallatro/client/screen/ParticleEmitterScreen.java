/*
 * Edits one emitter's EmitterData: every control writes straight into data, and pushUpdate sends
 * the full tag to the server for blockPos and rewrites the SNBT text box. init builds an SNBT box
 * with Copy, Paste and Apply buttons, an Enabled toggle, a left column of sliders and a right
 * column with a type cycle button and boolean toggles. Sliders and toggles go into
 * managedControls, so setControlsEnabled can make them inactive while the emitter is off. Applying
 * SNBT replaces data and runs init again, because sliders only read their value when built.
 */
package com.zallatro.client.screen;

import com.zallatro.network.NetworkHandler;
import com.zallatro.network.UpdateParticleEmitterSettingsC2SPacket;
import com.zallatro.particle.emitter.EmitterData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.widget.ForgeSlider;

public class ParticleEmitterScreen extends Screen
{
    private final BlockPos blockPos;
    /**
     * Not final: applySettingsFromBox replaces it with the parsed tag's data.
     */
    private EmitterData data;
    /**
     * Holds only sliders and toggle buttons; the Enabled, Type, Copy, Paste and Apply buttons are
     * left out, so they stay active.
     */
    private final List<AbstractWidget> managedControls = new ArrayList<>();
    private Button enableButton;
    private EditBox settingsBox;
    /**
     * Set only when SNBT parsing fails; any edit, paste, successful apply or pushUpdate clears it,
     * and render uses it to pick the label text and color.
     */
    private boolean settingsBoxError = false;

    public ParticleEmitterScreen(BlockPos blockPos, EmitterData data)
    {
        super(Component.m_237115_("gui.zallatro.particle_emitter.title"));
        this.blockPos = blockPos;
        this.data = data;
    }

    @Override
    protected void m_7856_()
    {
        // Resets widget lists and box state, since init also runs again from applySettingsFromBox.
        this.m_169413_();
        this.managedControls.clear();
        this.settingsBox = null;
        this.settingsBoxError = false;

        int buttonWidth = 120;
        int leftX = 10;
        int rightX = this.f_96543_ - 10 - buttonWidth;
        int totalW = this.f_96543_ / 2;
        int copyBtnW = 46;
        int pasteBtnW = 46;
        int applyBtnW = 46;
        int gap = 4;
        int btnsTotalW = copyBtnW + gap + pasteBtnW + gap + applyBtnW;
        // For width 400: totalW 200, btnsTotalW 46 * 3 + 8 = 146, boxW 200 - 146 - 4 = 50 and boxX
        // 100, so the buttons start at x 154.
        int boxW = totalW - btnsTotalW - gap;
        int boxX = (this.f_96543_ - totalW) / 2;
        int boxY = this.f_96544_ - 24;

        this.settingsBox = new EditBox(this.f_96547_, boxX, boxY, boxW, 18, Component.m_237113_("Particle settings"));
        // Raises the length limit so a full settings tag fits in the box.
        this.settingsBox.m_94199_(32767);
        this.settingsBox.m_94144_(this.dataToString());
        // Typing clears the error flag, so the red label shows only until the next edit.
        this.settingsBox.m_94151_(text -> this.settingsBoxError = false);
        this.m_142416_(this.settingsBox);

        int btnX = boxX + boxW + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b ->
        {
            // The clipboard buttons do nothing while f_96541_ is null.
            if (this.f_96541_ != null)
            {
                this.f_96541_.f_91068_.m_90911_(this.settingsBox.m_94155_());
            }
        }).m_252987_(btnX, boxY - 1, copyBtnW, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b ->
        {
            if (this.f_96541_ != null)
            {
                this.settingsBox.m_94144_(this.f_96541_.f_91068_.m_90876_());
                this.settingsBoxError = false;
            }
        }).m_252987_(btnX + copyBtnW + gap, boxY - 1, pasteBtnW, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Apply"), b -> this.applySettingsFromBox())
            .m_252987_(btnX + copyBtnW + gap + pasteBtnW + gap, boxY - 1, applyBtnW, 20).m_253136_());

        // The Enabled button flips data.enabled, sends it, then sets the active state of the
        // managed controls to match.
        this.enableButton = this.m_142416_(Button.m_253074_(toggleLabel("Enabled", this.data.enabled), button ->
        {
            this.data.enabled = !this.data.enabled;
            button.m_93666_(toggleLabel("Enabled", this.data.enabled));
            this.pushUpdate();
            this.setControlsEnabled(this.data.enabled);
        }).m_252987_(this.f_96543_ / 2 - buttonWidth / 2, 5, buttonWidth, 20).m_253136_());

        // Left column rows are 12 pixels apart; step * 2 leaves a blank row between groups of
        // sliders.
        int y = 10;
        int step = 12;

        this.addSlider(leftX, y, "Amount", 1.0D, 20.0D, this.data.amount, 1.0D, 0, slider ->
        {
            this.data.amount = slider.getValueInt();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Rate", 1.0D, 40.0D, this.data.rate, 1.0D, 0, slider ->
        {
            this.data.rate = slider.getValueInt();
            this.pushUpdate();
        });
        y += step * 2;

        this.addSlider(leftX, y, "Red", -1.0D, 255.0D, this.data.rgbStart[0], 1.0D, 0, slider ->
        {
            this.data.rgbStart[0] = slider.getValueInt();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Green", -1.0D, 255.0D, this.data.rgbStart[1], 1.0D, 0, slider ->
        {
            this.data.rgbStart[1] = slider.getValueInt();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Blue", -1.0D, 255.0D, this.data.rgbStart[2], 1.0D, 0, slider ->
        {
            this.data.rgbStart[2] = slider.getValueInt();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Alpha", 30.0D, 255.0D, this.data.rgbStart[3], 1.0D, 0, slider ->
        {
            this.data.rgbStart[3] = slider.getValueInt();
            this.pushUpdate();
        });
        y += step * 2;

        // A step of 0 with precision 4 gives a continuous value, cast to float when stored.
        this.addSlider(leftX, y, "Vel X", -1.0D, 1.0D, this.data.velocity[0], 0.0D, 4, slider ->
        {
            this.data.velocity[0] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Vel Y", -1.0D, 1.0D, this.data.velocity[1], 0.0D, 4, slider ->
        {
            this.data.velocity[1] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Vel Z", -1.0D, 1.0D, this.data.velocity[2], 0.0D, 4, slider ->
        {
            this.data.velocity[2] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step * 2;

        this.addSlider(leftX, y, "Offset X", -8.0D, 8.0D, this.data.offset[0], 0.0D, 4, slider ->
        {
            this.data.offset[0] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Offset Y", -8.0D, 8.0D, this.data.offset[1], 0.0D, 4, slider ->
        {
            this.data.offset[1] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Offset Z", -8.0D, 8.0D, this.data.offset[2], 0.0D, 4, slider ->
        {
            this.data.offset[2] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step * 2;

        this.addSlider(leftX, y, "X Spread", 0.0D, 2.0D, this.data.spread[0], 0.0D, 4, slider ->
        {
            this.data.spread[0] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Y Spread", 0.0D, 2.0D, this.data.spread[1], 0.0D, 4, slider ->
        {
            this.data.spread[1] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Z Spread", 0.0D, 2.0D, this.data.spread[2], 0.0D, 4, slider ->
        {
            this.data.spread[2] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step * 2;

        this.addSlider(leftX, y, "Target X", -8.0D, 8.0D, this.data.target[0], 0.0D, 4, slider ->
        {
            this.data.target[0] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Target Y", -8.0D, 8.0D, this.data.target[1], 0.0D, 4, slider ->
        {
            this.data.target[1] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Target Z", -8.0D, 8.0D, this.data.target[2], 0.0D, 4, slider ->
        {
            this.data.target[2] = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step * 2;

        // The slider shows scale times 25: its range 0.25 to 10 maps to scale 0.01 to 0.4, and a
        // slider value of 5 stores 0.2.
        this.addSlider(leftX, y, "Scale", 0.25D, 10.0D, this.data.scale * 25.0D, 0.0D, 4, slider ->
        {
            this.data.scale = (float) (slider.getValue() / 25.0D);
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Gravity", 0.0D, 1.0D, this.data.gravity, 0.0D, 4, slider ->
        {
            this.data.gravity = (float) slider.getValue();
            this.pushUpdate();
        });
        y += step;

        this.addSlider(leftX, y, "Max Age", 0.0D, 60.0D, this.data.age, 1.0D, 0, slider ->
        {
            this.data.age = slider.getValueInt();
            this.pushUpdate();
        });

        // The right column starts again at the top, with 22-pixel rows for the 20-pixel buttons.
        y = 10;
        step = 22;

        // Cycles through the type's next() value; it is built with addButton, not addToggleButton,
        // so it is not in managedControls.
        this.addButton(rightX, y, cycleLabel("Type", this.data.type.name()), button ->
        {
            this.data.type = this.data.type.next();
            button.m_93666_(cycleLabel("Type", this.data.type.name()));
            this.pushUpdate();
        });
        y += step;

        this.addToggleButton(rightX, y, "Random Color", () -> this.data.randomColor, value -> this.data.randomColor = value);
        y += step;

        this.addToggleButton(rightX, y, "Random Scale", () -> this.data.randomScale, value -> this.data.randomScale = value);
        y += step;

        this.addToggleButton(rightX, y, "Random Target", () -> this.data.randomTarget, value -> this.data.randomTarget = value);
        y += step;

        this.addToggleButton(rightX, y, "Random Speed", () -> this.data.randomSpeed, value -> this.data.randomSpeed = value);
        y += step;

        this.addToggleButton(rightX, y, "Mirror", () -> this.data.mirror, value -> this.data.mirror = value);
        y += step;

        this.addToggleButton(rightX, y, "Collision", () -> this.data.collision, value -> this.data.collision = value);

        // Runs after every control exists so the initial state matches data.enabled.
        this.setControlsEnabled(this.data.enabled);
    }

    private String dataToString()
    {
        return this.data.toTag().toString();
    }

    private void applySettingsFromBox()
    {
        // The box only exists after init has run.
        if (this.settingsBox == null) return;

        try {
            // If parsing or fromTag throws, data is left as it was and only the error flag is set.
            CompoundTag parsed = TagParser.m_129359_(this.settingsBox.m_94155_());
            this.data = EmitterData.fromTag(parsed);
            this.settingsBoxError = false;
            this.pushUpdate();
            // Sliders take their value only at construction, so the screen is rebuilt to show the
            // applied settings. The new box takes the focus from the removed one.
            this.m_7856_();
            this.m_7522_(this.settingsBox);
        } 
        catch (Exception e) {
            this.settingsBoxError = true;
        }
    }

    /**
     * The getter is read on each press, so the label and the new value follow data rather than a
     * value captured when the button was built.
     */
    private void addToggleButton(int x, int y, String title, BoolGetter getter, BoolSetter setter)
    {
        Button button = this.addButton(x, y, toggleLabel(title, getter.get()), b ->
        {
            boolean newValue = !getter.get();
            setter.set(newValue);
            b.m_93666_(toggleLabel(title, newValue));
            this.pushUpdate();
        });

        this.managedControls.add(button);
    }

    /**
     * Every right-column button is 120 by 20.
     */
    private Button addButton(int x, int y, Component label, Button.OnPress onPress)
    {
        return this.m_142416_(Button.m_253074_(label, onPress).m_252987_(x, y, 120, 20).m_253136_());
    }

    /**
     * Sliders are 120 by 10 with the label as prefix and an empty suffix; the rows are 12 apart,
     * so a 2-pixel gap separates them.
     */
    private void addSlider(int x, int y, String label, double min, double max, double current, double step, int precision, Consumer<CallbackSlider> onChange)
    {
        CallbackSlider slider = new CallbackSlider(x, y, 120, 10, Component.m_237113_(label + ": "),
            Component.m_237119_(), min, max, current, step, precision, true, onChange);
        this.m_142416_(slider);
        this.managedControls.add(slider);
    }

    /**
     * Managed controls stay visible and only lose active state; the Enabled button is always kept
     * active so the emitter can be turned back on.
     */
    private void setControlsEnabled(boolean enabled)
    {
        for (AbstractWidget widget : this.managedControls)
        {
            widget.f_93623_ = enabled;
            widget.f_93624_ = true;
        }

        this.enableButton.f_93623_ = true;
        this.enableButton.f_93624_ = true;
    }

    /**
     * Sends the whole tag on every change, not just the changed field. Rewriting the box text
     * drops anything typed but not yet applied.
     */
    private void pushUpdate()
    {
        NetworkHandler.CHANNEL.sendToServer(
            new UpdateParticleEmitterSettingsC2SPacket(this.blockPos, this.data.toTag()));
        if (this.settingsBox != null) {
            this.settingsBox.m_94144_(this.dataToString());
            this.settingsBoxError = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The title is drawn at y 34, below the Enabled button at the top.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 34, 0xFFFFFF);
        if (this.settingsBox != null) {
            // The label above the box turns red and changes its text while the last apply failed.
            int labelColor = this.settingsBoxError ? 0xFF4444 : 0xAAAAAA;
            guiGraphics.m_280488_(this.f_96547_, this.settingsBoxError ? "Settings (invalid SNBT!)" : "Settings (SNBT):", 
                this.settingsBox.m_252754_(), this.settingsBox.m_252907_() - 10, labelColor);
        }
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        // Enter or keypad Enter applies the SNBT typed into the settings box
        if (this.settingsBox != null && this.settingsBox.m_93696_()
            && (keyCode == 257 || keyCode == 335)) {
            this.applySettingsFromBox();
            // Returning true stops Enter from reaching the default key handling when it applies
            // the settings.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private static Component toggleLabel(String title, boolean value)
    {
        return Component.m_237113_(title + ": " + (value ? "Yes" : "No"));
    }

    private static Component cycleLabel(String title, String value)
    {
        return Component.m_237113_(title + ": " + value);
    }

    /**
     * BoolGetter and BoolSetter let addToggleButton read and write one boolean field of data
     * through lambdas.
     */
    @FunctionalInterface
    private interface BoolGetter
    {
        boolean get();
    }

    @FunctionalInterface
    private interface BoolSetter
    {
        void set(boolean value);
    }

    /**
     * ForgeSlider that calls its callback after the superclass's m_5697_, passing itself so the
     * callback can read getValue or getValueInt.
     */
    private static class CallbackSlider extends ForgeSlider
    {
        private final Consumer<CallbackSlider> callback;

        private CallbackSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                               double maxValue, double currentValue, double stepSize, int precision, boolean drawString,
                               Consumer<CallbackSlider> callback)
        {
            super(x, y, width, height, prefix, suffix, minValue, maxValue, currentValue, stepSize, precision, drawString);
            this.callback = callback;
        }

        @Override
        protected void m_5697_()
        {
            super.m_5697_();
            this.callback.accept(this);
        }
    }
}
