// Stand-in for GeoBlockRenderer (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** m_6922_: runs the controllers, draws the model (reRender), then runs the layers. */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    // Cube corner k is (k&1 ? max : min) in x, (k&2) in y, (k&4) in z; faces -x +x -z +z +y -y, outward.
    private static final int[] FACES = {2, 0, 4, 6, 7, 5, 1, 3, 3, 1, 0, 2, 6, 4, 5, 7, 2, 6, 7, 3, 4, 0, 1, 5};
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return this.model; }

    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_6922_(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ((AnimatableManager<T>) animatable.getAnimatableInstanceCache().getManager()).process(this.model);
        // The controllers have run, but in this stub no keyframe moves any bone, so the baked rest
        // pose is drawn; GeckoLib would apply the current animation to the bones first.
        BakedGeoModel bakedModel = this.model.getBakedModel(this.model.getModelResource(animatable));
        RenderType renderType = this.model.getRenderType(animatable, this.model.getTextureResource(animatable));
        VertexConsumer buffer = bufferSource.m_6299_(renderType);
        reRender(bakedModel, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight, packedOverlay, 1, 1, 1, 1);
        for (GeoRenderLayer<T> layer : this.renderLayers)
            layer.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
    }

    /** Draws each cube of each bone as 6 quads (24 vertices) around the block's bottom centre. */
    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable, RenderType renderType,
                         VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Only shifts to the block's bottom centre; GeckoLib's block renderer also turns the model
        // to the block's facing, which this stub never does.
        poseStack.m_85837_(0.5, 0, 0.5);
        for (BakedGeoModel.Bone bone : model.topLevelBones()) renderBone(poseStack, bone, buffer, packedLight, new float[] {red, green, blue, alpha});
        poseStack.m_85849_();
    }

    private static void renderBone(PoseStack poseStack, BakedGeoModel.Bone bone, VertexConsumer buffer, int packedLight, float[] c) {
        poseStack.m_85836_();
        rotateAround(poseStack, bone.pivot(), bone.rotation());
        for (BakedGeoModel.Cube cube : bone.cubes()) {
            poseStack.m_85836_();
            rotateAround(poseStack, cube.pivot(), cube.rotation());
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            float[] lo = cube.min(), hi = cube.max();
            // Each vertex gets only position, colour and light. Unlike GeckoLib, no UV, overlay or
            // normal is written, and partialTick and packedOverlay go unused.
            for (int k : FACES)
                buffer.m_252986_(pose, (k & 1) == 0 ? lo[0] : hi[0], (k & 2) == 0 ? lo[1] : hi[1], (k & 4) == 0 ? lo[2] : hi[2])
                        .m_85950_(c[0], c[1], c[2], c[3]).m_85969_(packedLight).m_5752_();
            poseStack.m_85849_();
        }
        for (BakedGeoModel.Bone child : bone.children()) renderBone(poseStack, child, buffer, packedLight, c);
        poseStack.m_85849_();
    }

    /** Rotates Z, then Y, then X (radians) about a pivot in pixels. */
    private static void rotateAround(PoseStack poseStack, float[] pivot, float[] rotation) {
        if (rotation[0] == 0 && rotation[1] == 0 && rotation[2] == 0) return;
        poseStack.m_85837_(pivot[0] / 16, pivot[1] / 16, pivot[2] / 16);
        poseStack.m_252781_(Axis.f_252403_.m_252961_(rotation[2]));
        poseStack.m_252781_(Axis.f_252436_.m_252961_(rotation[1]));
        poseStack.m_252781_(Axis.f_252529_.m_252961_(rotation[0]));
        poseStack.m_85837_(-pivot[0] / 16, -pivot[1] / 16, -pivot[2] / 16);
    }
}
