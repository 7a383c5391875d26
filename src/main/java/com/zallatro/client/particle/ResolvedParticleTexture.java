package com.zallatro.client.particle;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolved particle texture metadata used by runtime particle render.
 */
public record ResolvedParticleTexture(
    ResourceLocation textureId,
    int width,
    int height,
    int frameWidth,
    int frameHeight,
    int frameCount,
    int frameTime,
    boolean blur
) {
}
