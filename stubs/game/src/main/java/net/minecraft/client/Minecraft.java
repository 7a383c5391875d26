// Stand-in for Minecraft's client: its level, player, crosshair, screen and the client-side managers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font f_91062_ = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final User user;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return ResourceManager.INSTANCE;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public User m_91094_() {
        return user;
    }

    /**
     * Lays every screen out at a fixed 427 by 240 and never calls removed on the old one, unlike
     * Minecraft, which does and uses the window's scaled size.
     */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, 427, 240);
        }
    }
}
