/*
 * Supplies GeckoLib with the geometry, texture and animation locations for a model block entity,
 * chosen from the runtime model registry by the entity's model id. Each resource getter goes
 * through resolveDefinition and falls back to fixed placeholder assets when it gets null, so an
 * unknown or not-yet-loaded model still renders with placeholders.
 */
package com.zallatro.client.model;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.model.RuntimeModelDefinition;
import com.zallatro.model.RuntimeModelRegistry;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ModelBlockGeoModel extends GeoModel<ModelBlockEntity> {
    /**
     * Placeholders returned whenever resolveDefinition yields null; the texture one is the block's
     * own texture rather than a runtime asset.
     */
    private static final ResourceLocation EMPTY_MODEL = new ResourceLocation("zallatro", "geo/runtime/empty.json");
    private static final ResourceLocation EMPTY_ANIMATION = new ResourceLocation("zallatro", "animations/runtime/empty.json");
    private static final ResourceLocation EMPTY_TEXTURE = new ResourceLocation("zallatro", "textures/block/model_block.png");

    /**
     * Maps the entity's model id through the registry's resolver and returns null in two cases:
     * the id doesn't resolve, or the resolved model isn't loaded on the client yet. A registered
     * model that hasn't loaded is treated like an unknown one until loading finishes.
     */
    @Nullable
    public RuntimeModelDefinition resolveDefinition(ModelBlockEntity animatable) {
        String modelId = animatable.getModelId();
        String resolved = RuntimeModelRegistry.resolveModelId(modelId);
        if (resolved == null) {
            return null;
        }
        if (!RuntimeModelRegistry.isClientModelLoaded(resolved)) {
            return null;
        }
        return RuntimeModelRegistry.getModel(resolved);
    }

    @Override
    public ResourceLocation getModelResource(ModelBlockEntity animatable) {
        RuntimeModelDefinition definition = resolveDefinition(animatable);
        return definition != null ? definition.modelResource() : EMPTY_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ModelBlockEntity animatable) {
        RuntimeModelDefinition definition = resolveDefinition(animatable);
        return definition != null ? definition.textureResource() : EMPTY_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ModelBlockEntity animatable) {
        RuntimeModelDefinition definition = resolveDefinition(animatable);
        return definition != null ? definition.animationResource() : EMPTY_ANIMATION;
    }

    /**
     * The render type depends only on the texture argument; the entity is not consulted.
     */
    @Override
    public RenderType getRenderType(ModelBlockEntity animatable, ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }
}
