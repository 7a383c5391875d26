// Stand-in for Minecraft's GameRenderer: only the particle shader getter.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");

    public static ShaderInstance m_172829_() { return PARTICLE; }
}
