/*
 * Block entity that stores a model id, a scale and a yaw, saves them under three NBT keys and
 * sends them to clients through the update tag and data packet. Public setters normalise their
 * input, then mark the entity changed and, when it has a level, call m_7260_ with the unchanged
 * state. A single GeckoLib controller asks RuntimeModelRegistry on each evaluation which model and
 * clip to play, reusing the last RawAnimation until the clip name or model changes.
 */
package com.zallatro.block.entity;

import com.zallatro.ZallaTro;
import com.zallatro.model.RuntimeModelRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ModelBlockEntity extends BlockEntity implements GeoBlockEntity {

    public static final float SCALE_STEP = 0.1f;

    private static final float MIN_SCALE = 0.1f;
    private static final String MODEL_SCALE_TAG = "ModelScale";
    private static final String MODEL_ID_TAG = "ModelId";
    private static final String MODEL_YAW_TAG = "ModelYaw";
    /**
     * Returned while the resolved model is not yet loaded on the client, so the controller keeps
     * continuing instead of stopping until an evaluation finds the model loaded.
     */
    private static final RawAnimation PENDING_ANIMATION = RawAnimation.begin().thenLoop("undefined");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * An empty modelId means no model: the controller then returns STOP, and setModelId stores it
     * for any id the registry cannot resolve.
     */
    private float modelScale = 1.0f;
    private float modelYaw = 0.0f;
    private String modelId = "";

    public ModelBlockEntity(BlockPos pos, BlockState blockState) {
        super(ZallaTro.MODEL_BLOCK_ENTITY.get(), pos, blockState);
    }

    /**
     * Cache of the last clip built. Nulling both fields, as the loading branch, setModelId and
     * handleUpdateTag do, forces the next evaluation to build a fresh RawAnimation.
     */
    private String currentClipName = null;
    private RawAnimation currentAnimation = null;
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<ModelBlockEntity>(this, state -> {
            if (modelId.isEmpty()) {
                return PlayState.STOP;
            }

            // Гарантируем, что сканирование моделей уже выполнено
            RuntimeModelRegistry.ensureScanned();

            String resolvedId = RuntimeModelRegistry.resolveModelId(modelId);
            if (resolvedId == null) {
                return PlayState.STOP;
            }
            
            // Убеждаемся, что модель загружена в клиентский AnimatableManager
            RuntimeModelRegistry.ensureClientLoaded(resolvedId);
            
            // Проверяем, загружена ли модель в клиентский AnimatableManager
            if (!RuntimeModelRegistry.isClientModelLoaded(resolvedId)) {
                // Модель ещё не загружена - продолжаем анимацию в ожидании загрузки
                currentAnimation = null;
                currentClipName = null;
                return state.setAndContinue(PENDING_ANIMATION);
            }
            
            String clipName = RuntimeModelRegistry.getPreferredAnimationName(modelId);
            // Rebuilt only when the preferred clip name differs from the cached one: if it changes
            // from idle to walk, one new looping animation is built and then reused on later
            // evaluations.
            if (currentAnimation == null || !clipName.equals(currentClipName)) {
                currentClipName = clipName;
                currentAnimation = RawAnimation.begin().thenLoop(clipName);
            }
            
            return state.setAndContinue(currentAnimation);
        }));
    }

    public float getModelScale() {
        return this.modelScale;
    }

    public float getModelYaw() {
        return this.modelYaw;
    }

    /**
     * Unlike scale and id there is no unchanged check, so every call marks the entity changed and,
     * with a level, calls m_7260_ again.
     */
    public void setModelYaw(float newYaw) {
        this.modelYaw = Mth.m_14177_(newYaw);
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    public void rotateModelYaw(float deltaDegrees) {
        this.setModelYaw(this.modelYaw + deltaDegrees);
    }

    public void adjustModelScale(float deltaScale) {
        this.setModelScale(this.modelScale + deltaScale);
    }

    public String getModelId() {
        return this.modelId;
    }

    public void setModelId(String newModelId) {
        // Example: if resolveModelId returns null the id becomes the empty string; when that
        // equals the stored id the method returns without marking anything, otherwise it also
        // clears the clip cache.
        String resolved = RuntimeModelRegistry.resolveModelId(newModelId);
        String normalized = resolved == null ? "" : resolved;
        if (normalized.equals(this.modelId)) {
            return;
        }

        this.modelId = normalized;
        this.currentClipName = null;
        this.currentAnimation = null;
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    /**
     * Only adjustModelScale calls this. Example: at 0.15 a delta of -0.1 gives 0.05, which is
     * clamped to 0.1 and stored; the next -0.1 gives 0.0, clamped to 0.1 again, within 0.0001 of
     * the stored value, so it returns without an update.
     */
    private void setModelScale(float newScale) {
        float clamped = Math.max(MIN_SCALE, newScale);
        if (Math.abs(clamped - this.modelScale) < 0.0001f) {
            return;
        }

        this.modelScale = clamped;
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    /**
     * Writes the same three keys as m_5995_ below; a new field has to go into both to be saved and
     * sent.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_(MODEL_SCALE_TAG, this.modelScale);
        tag.m_128350_(MODEL_YAW_TAG, this.modelYaw);
        tag.m_128359_(MODEL_ID_TAG, this.modelId);
    }

    /**
     * Replaces all three fields, using defaults for missing keys and raising a stored scale below
     * 0.1 to 0.1; the clip cache is left as it is.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_(MODEL_SCALE_TAG)) {
            this.modelScale = Math.max(MIN_SCALE, tag.m_128457_(MODEL_SCALE_TAG));
        } else {
            this.modelScale = 1.0f;
        }
        this.modelYaw = tag.m_128441_(MODEL_YAW_TAG) ? tag.m_128457_(MODEL_YAW_TAG) : 0.0f;
        this.modelId = tag.m_128441_(MODEL_ID_TAG) ? tag.m_128461_(MODEL_ID_TAG) : "";
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128350_(MODEL_SCALE_TAG, this.modelScale);
        tag.m_128350_(MODEL_YAW_TAG, this.modelYaw);
        tag.m_128359_(MODEL_ID_TAG, this.modelId);
        return tag;
    }

    /**
     * Unlike m_142466_, a missing key keeps the current value, and a present id key also drops the
     * clip cache; the id is stored as sent, without going through resolveModelId.
     */
    public void handleUpdateTag(CompoundTag tag) {
        if (tag.m_128441_(MODEL_SCALE_TAG)) {
            this.modelScale = Math.max(MIN_SCALE, tag.m_128457_(MODEL_SCALE_TAG));
        }
        if (tag.m_128441_(MODEL_YAW_TAG)) {
            this.modelYaw = tag.m_128457_(MODEL_YAW_TAG);
        }
        if (tag.m_128441_(MODEL_ID_TAG)) {
            this.modelId = tag.m_128461_(MODEL_ID_TAG);
            // Сбрасываем состояние анимации при смене модели
            this.currentClipName = null;
            this.currentAnimation = null;
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Applies the tag carried by the packet that m_58483_ builds, through handleUpdateTag; a
     * packet whose tag is null changes nothing.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
