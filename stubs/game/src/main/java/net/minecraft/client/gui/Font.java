// Stand-in for Minecraft's Font (net.minecraft.client.gui): only what ZallaTro and the stand-in game need.
package net.minecraft.client.gui;

public class Font {
    public Font() {}
}
