// Stand-in for Mojang's NativeImage: an in-memory ABGR image (alpha top byte, then blue, green, red) read from PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * clear is ignored, and pixels always start zeroed; Minecraft leaves them uninitialised when
     * clear is false.
     */
    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width; this.height = height;
        pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        if (data.length < 8 || (data[0] & 0xFF) != 0x89 || data[1] != 'P' || data[2] != 'N' || data[3] != 'G')
            throw new IOException("Bad PNG Signature");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) throw new IOException("Could not load image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
            }
        return out;
    }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) { return live()[index(x, y)]; }

    public void m_84988_(int x, int y, int abgr) { live()[index(x, y)] = abgr; }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return y * width + x;
    }

    private int[] live() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    /** Host-only: a copy of the ABGR pixels, row by row. */
    public int[] pixels() { return live().clone(); }

    @Override
    public void close() { pixels = null; }
}
