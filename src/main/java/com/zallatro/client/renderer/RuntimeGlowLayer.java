/*
 * Draws a second pass of a model block's baked model using the glowmask texture from its runtime
 * definition, layered over the normal GeckoLib render. The definition is looked up through the
 * ModelBlockGeoModel, and nothing is drawn when the geo model is another type or no glowmask file
 * is set. The pass writes into its own buffer source from the client instance, not the
 * bufferSource passed in, and ends that source's batch for the glow render type right after
 * reRender.
 */
package com.zallatro.client.renderer;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.client.model.ModelBlockGeoModel;
import com.zallatro.model.RuntimeModelDefinition;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RuntimeGlowLayer extends GeoRenderLayer<ModelBlockEntity>
{
    /**
     * Packed light handed to reRender in place of the incoming packedLight, so the glow pass does
     * not use the block's own light.
     */
    private static final int FULL_BRIGHT = 15728640;

    public RuntimeGlowLayer(ModelBlockRenderer renderer)
    {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ModelBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay)
    {
        // resolveDefinition exists only on ModelBlockGeoModel, so any other geo model skips the
        // glow pass.
        if (!(this.getGeoModel() instanceof ModelBlockGeoModel geoModel))
        {
            return;
        }

        RuntimeModelDefinition definition = geoModel.resolveDefinition(animatable);

        // The check is on glowmaskFile, while the texture used below comes from glowmaskResource.
        if (definition == null || definition.glowmaskFile() == null)
        {
            return;
        }

        RenderType glowRenderType = RenderType.m_110488_(definition.glowmaskResource());
        MultiBufferSource.BufferSource directSource = Minecraft.m_91087_().m_91269_().m_110104_();
        directSource.m_109911_();
        VertexConsumer glowBuffer = directSource.m_6299_(glowRenderType);

        this.getRenderer().reRender(
            bakedModel,
            poseStack,
            directSource,
            animatable,
            glowRenderType,
            glowBuffer,
            partialTick,
            FULL_BRIGHT,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            1.0F
        );
        // Ends the batch on the same source the glow vertices were written to, using the same
        // render type.
        directSource.m_109912_(glowRenderType);
    }
}
