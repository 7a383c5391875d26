// Stand-in for Minecraft's AbstractTexture: only the blur/mipmap filter state.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected boolean blur, mipmap;
    private boolean lastBlur, lastMipmap;

    public void m_117960_(boolean blur, boolean mipmap) {
        lastBlur = this.blur; lastMipmap = this.mipmap;
        this.blur = blur; this.mipmap = mipmap;
    }

    public void restoreLastBlurMipmap() { m_117960_(lastBlur, lastMipmap); }

}
