// Stand-in for Mojang's Tesselator: ending a batch records it as a draw in standin.Frame.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import standin.Frame;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() { return INSTANCE; }

    public BufferBuilder m_85915_() { return builder; }

    /** Draws (records) the batch; the label is the render type set by the particle engine. */
    public void m_85914_() {
        String label = builder.label == null ? "particles" : builder.label;
        builder.label = null;
        Frame.draw(label, RenderSystem.shaderTexture(), RenderSystem.blendState(), builder.end());
    }
}
