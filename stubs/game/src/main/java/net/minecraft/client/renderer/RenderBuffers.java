// Stand-in for RenderBuffers (Minecraft): only what ZallaTro calls.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return this.bufferSource;
    }
}
