// Stand-in for RenderType (Minecraft): only what ZallaTro calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named render type bound to one texture; equal name and texture means the same type. */
public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110466_() {
        return new RenderType("translucent", new ResourceLocation("minecraft", "textures/atlas/blocks.png"));
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    @Override
    public String toString() { return this.name + "[" + this.texture + "]"; }
}
