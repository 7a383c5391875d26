package com.zallatro.client.renderer;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.client.model.ModelBlockGeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Renders the model block's runtime model, turned by the block entity's yaw and scaled by its
 * scale, both around the block, with the glowmask pass from RuntimeGlowLayer on top.
 */
public class ModelBlockRenderer extends GeoBlockRenderer<ModelBlockEntity>
{
    public ModelBlockRenderer()
    {
        super(new ModelBlockGeoModel());
        this.addRenderLayer(new RuntimeGlowLayer(this));
    }

    @Override
    public void m_6922_(ModelBlockEntity animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay)
    {
        // The transform wraps the whole render, layers included, and is applied once. The glow
        // layer's reRender draws through the same pose stack, so it sits exactly on the main pass.
        float scale = animatable.getModelScale();
        poseStack.m_85836_();
        // Turn and scale about the block's bottom centre. A positive yaw turns clockwise seen from
        // above, matching the "clockwise" rotate packet, so the angle is negated for YP.
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-animatable.getModelYaw()));
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
        super.m_6922_(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.m_85849_();
    }
}
