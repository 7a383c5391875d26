// Stand-in for Minecraft's ParticleEngine: holds, ticks and batch-renders particles.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import java.util.*;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine() {
    }

    public void m_107344_(Particle particle) { particles.add(particle); }

    /** Ticks every particle (those added meanwhile wait for the next tick), then drops dead ones. */
    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) if (p.m_107276_()) p.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }

    /** Host-only: one batch per render type (by identity, in first-seen order) of the live particles. */
    public void render(Camera camera, float partialTick) {
        List<ParticleRenderType> order = new ArrayList<>();
        Map<ParticleRenderType, List<Particle>> groups = new IdentityHashMap<>();
        for (Particle p : particles)
            if (p.m_107276_()) groups.computeIfAbsent(p.m_7556_(), t -> { order.add(t); return new ArrayList<>(); }).add(p);
        Tesselator tesselator = Tesselator.m_85913_();
        for (ParticleRenderType type : order) {
            BufferBuilder builder = tesselator.m_85915_();
            builder.label = String.valueOf(type);
            type.m_6505_(builder, Minecraft.m_91087_().m_91097_());
            for (Particle p : groups.get(type)) p.m_5744_(builder, camera, partialTick);
            type.m_6294_(tesselator);
        }
    }

    public int count() { return particles.size(); }

    public List<Particle> particles() { return List.copyOf(particles); }
}
