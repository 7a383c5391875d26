// Stand-in for Minecraft's DynamicTexture: an image plus what was last "uploaded" to the GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    private int uploads;
    private int[] uploaded;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        uploaded = pixels.pixels();
    }

    public void m_117985_() {
        uploads++;
        uploaded = pixels.pixels();
    }

    /** Host-only: calls to m_117985_ (the constructor's initial upload is not counted). */
    public int uploads() { return uploads; }

    /** Host-only: ABGR pixel (x, y) as of the last upload, i.e. what the GPU shows. */
    public int uploadedPixel(int x, int y) { return uploaded[y * pixels.m_84982_() + x]; }
}
