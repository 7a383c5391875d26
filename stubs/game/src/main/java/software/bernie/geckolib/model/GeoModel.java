// Stand-in for GeoModel (GeckoLib): only what ZallaTro calls.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.loading.object.BakedAnimations;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }

    /** Like GeckoLib, a model missing from GeckoLibCache is an error. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) throw new IllegalArgumentException("Unable to find model: " + location);
        return model;
    }

    /** The named animation in this animatable's animation file, or null. */
    public BakedAnimations.Animation getAnimation(T animatable, String name) {
        BakedAnimations animations = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return animations == null ? null : animations.getAnimation(name);
    }
}
