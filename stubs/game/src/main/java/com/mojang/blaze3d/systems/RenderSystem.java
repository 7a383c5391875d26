// Stand-in for Mojang's RenderSystem: records the GL state particles set, for the draw log.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager.DestFactor;
import com.mojang.blaze3d.platform.GlStateManager.SourceFactor;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    /**
     * These flags are only recorded for blendState; unlike Minecraft, no GL state changes.
     */
    private static boolean depthMask = true, cull = true, blend;
    private static Enum<?>[] func = {SourceFactor.ONE, DestFactor.ZERO, SourceFactor.ONE, DestFactor.ZERO};
    private static final ResourceLocation[] textures = new ResourceLocation[12];

    private RenderSystem() {
    }

    public static void depthMask(boolean flag) { depthMask = flag; }

    /**
     * The supplier is called and its shader dropped, unlike Minecraft, which keeps it as the
     * shader for later draws.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) { supplier.get(); }

    public static void setShaderTexture(int unit, ResourceLocation texture) { textures[unit] = texture; }

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void blendFunc(SourceFactor src, DestFactor dst) { func = new Enum<?>[]{src, dst, src, dst}; }

    public static void blendFuncSeparate(SourceFactor src, DestFactor dst, SourceFactor srcAlpha, DestFactor dstAlpha) {
        func = new Enum<?>[]{src, dst, srcAlpha, dstAlpha};
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA, SourceFactor.ONE, DestFactor.ZERO);
    }

    /** Host-only, e.g. "blend SRC_ALPHA/ONE depthMask=false cull=true"; separate alpha factors add " alpha S/D". */
    public static String blendState() {
        String f = func[0] + "/" + func[1] + (func[0] == func[2] && func[1] == func[3] ? "" : " alpha " + func[2] + "/" + func[3]);
        return (blend ? "blend " + f : "noblend") + " depthMask=" + depthMask + " cull=" + cull;
    }

    public static ResourceLocation shaderTexture() { return textures[0]; }

}
