/*
 * Builds and caches particle render types for configured particles, one per pair of texture and
 * render options. Callers reach get either directly or through the per-mode shortcuts, which fill
 * the options from forMode. Because the map uses computeIfAbsent, repeated requests with equal
 * texture and options return the same instance. Each created type has one method that sets depth
 * mask, shader, texture, culling and blend state, and another that puts culling, blending and
 * depth writes back, so the two must run as a pair.
 */
package com.zallatro.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Render type cache for config particles.
 *
 * <p>ParticleRenderType binds texture + blend mode. Texture + render option combos are cached to
 * avoid repeated object creation.</p>
 */
public final class ConfigParticleRenderTypes {
    /**
     * Picks the blend function used when blending is on. ADDITIVE adds the source, scaled by its
     * alpha, onto the destination. INVERTED blends colour by alpha but writes the source alpha as
     * the destination alpha. Any other mode uses the default blend function.
     */
    public enum RenderMode {
        TRANSLUCENT,
        ADDITIVE,
        INVERTED
    }

    /**
     * Render state flags applied when a particle batch begins.
     */
    public record RenderOptions(
        RenderMode mode,
        boolean disableCull,
        boolean blurTexture,
        boolean depthMask,
        boolean enableBlend
    ) {
        /**
         * Defaults: culling stays on, there is no blur and blending is on. Depth writes are
         * enabled only for TRANSLUCENT, so additive and inverted particles leave the depth buffer
         * untouched.
         */
        public static RenderOptions forMode(RenderMode mode) {
            return new RenderOptions(mode, false, false, mode == RenderMode.TRANSLUCENT, true);
        }
    }

    /**
     * Record equality compares the texture and every option flag, so separately built but equal
     * options share one render type.
     */
    private record RenderKey(ResourceLocation texture, RenderOptions options) {
    }

    /**
     * computeIfAbsent on this concurrent map builds at most one type per key even under concurrent
     * calls. Nothing here removes entries, so the map grows with each new combination of texture
     * and options.
     */
    private static final Map<RenderKey, ParticleRenderType> BY_KEY = new ConcurrentHashMap<>();

    private ConfigParticleRenderTypes() {
    }

    public static ParticleRenderType translucent(ResourceLocation texture) {
        return get(texture, RenderOptions.forMode(RenderMode.TRANSLUCENT));
    }

    public static ParticleRenderType additive(ResourceLocation texture) {
        return get(texture, RenderOptions.forMode(RenderMode.ADDITIVE));
    }

    public static ParticleRenderType inverted(ResourceLocation texture) {
        return get(texture, RenderOptions.forMode(RenderMode.INVERTED));
    }

    public static ParticleRenderType get(ResourceLocation texture, RenderMode mode) {
        return get(texture, RenderOptions.forMode(mode));
    }

    public static ParticleRenderType get(ResourceLocation texture, RenderOptions options) {
        return BY_KEY.computeIfAbsent(new RenderKey(texture, options), ConfigParticleRenderTypes::createType);
    }

    private static ParticleRenderType createType(RenderKey key) {
        ResourceLocation texture = key.texture();
        RenderOptions options = key.options();

        return new ParticleRenderType() {
            public void m_6505_(BufferBuilder bufferBuilder, TextureManager textureManager) {
                // Depth writes follow the options here, but the restore method always sets them
                // back to true, so the next render type starts with depth writes on.
                RenderSystem.depthMask(options.depthMask());
                RenderSystem.setShader(GameRenderer::m_172829_);
                RenderSystem.setShaderTexture(0, texture);
                // Culling is set both ways rather than only disabled, so a state left over from
                // earlier rendering doesn't carry into this batch.
                if (options.disableCull()) {
                    RenderSystem.disableCull();
                } else {
                    RenderSystem.enableCull();
                }

                if (options.enableBlend()) {
                    RenderSystem.enableBlend();
                    if (options.mode() == RenderMode.ADDITIVE) {
                        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                    } else if (options.mode() == RenderMode.INVERTED) {
                        RenderSystem.blendFuncSeparate(
                            GlStateManager.SourceFactor.SRC_ALPHA,
                            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                            GlStateManager.SourceFactor.ONE,
                            GlStateManager.DestFactor.ZERO
                        );
                    } else {
                        RenderSystem.defaultBlendFunc();
                    }
                } else {
                    // With blending off the mode is ignored entirely, including ADDITIVE and
                    // INVERTED.
                    RenderSystem.disableBlend();
                }

                // The blur flag from the options is passed to the texture here. The restore method
                // later calls restoreLastBlurMipmap on the same texture to undo it.
                AbstractTexture tex = textureManager.m_118506_(texture);
                tex.m_117960_(options.blurTexture(), false);
                bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
            }

            // Only state the options changed is reverted: blending is reset and switched off only
            // if enableBlend is set, and culling is re-enabled only if disableCull is set. Depth
            // writes are restored unconditionally.
            public void m_6294_(Tesselator tesselator) {
                tesselator.m_85914_();
                Minecraft minecraft = Minecraft.m_91087_();
                minecraft.m_91097_().m_118506_(texture).restoreLastBlurMipmap();
                if (options.enableBlend()) {
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableBlend();
                }
                if (options.disableCull()) {
                    RenderSystem.enableCull();
                }
                RenderSystem.depthMask(true);
            }

            @Override
            public String toString() {
                // Only the texture and mode appear here, so two types that differ only in their
                // flags print the same.
                return "ZALLATRO_CONFIG_PARTICLE[" + texture + "|" + options.mode() + "]";
            }
        };
    }
}
