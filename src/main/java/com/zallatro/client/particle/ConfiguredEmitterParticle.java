/*
 * Client particle whose look and motion come from an emitter's particle type and a motion mode.
 * The constructor picks a render type for the texture and type, applies per-type defaults (scale,
 * lifetime, colour stops, light, size curve, aging flags), then a motion setup that can replace
 * the lifetime, and finally the emitter's gravity, collision and age. Each call of m_5989_ saves
 * the previous position, ages the particle (alpha and colour curves, removal), moves it by the
 * chosen move type, and records trail segments or advances the lightning bolt. Rendering branches
 * to a trail ribbon, a progressively revealed bolt, a quad facing its travel direction, or the
 * inherited billboard, all sharing the same frame-based UVs and light value.
 */
package com.zallatro.client.particle;

import com.zallatro.client.particle.ConfigParticleRenderTypes.RenderMode;
import com.zallatro.client.particle.ConfigParticleRenderTypes.RenderOptions;
import com.zallatro.particle.emitter.EmitterData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ConfiguredEmitterParticle extends SingleQuadParticle {

    /**
     * Cap on stored trail segments; m_5989_ drops the oldest beyond it, so a trail covers at most
     * the last 60 ticks of movement.
     */
    private static final int MAX_TRAIL_SEGMENTS = 60;

    /**
     * Obtained from ConfigParticleRenderTypes for this texture id and the type's render options,
     * and returned unchanged by m_7556_.
     */
    private final ParticleRenderType renderType;
    private final ResolvedParticleTexture texture;
    private final EmitterData.ParticleTypes particleType;
    private final MotionMode motionMode;
    /**
     * Start-frame offset added in currentFrame so animation does not begin at frame 0; always 0
     * for single-frame textures.
     */
    private final int frameIndexOffset;

    /**
     * Internal movement picked by applyMotion and dispatched in moveParticle; STATIONARY matches
     * no case there, so the position is left alone.
     */
    private enum MoveType {
        STATIONARY, VELOCITY, LERP_POINT, BEZIER_POINT, ORBIT, SPHERE_ORBIT
    }

    /**
     * Requested motion; a LIGHTNING mode on a non-lightning type matches no case in applyMotion
     * and leaves the particle stationary.
     */
    public enum MotionMode {
        VELOCITY, LERP, BEZIER, ORBIT, RING, LIGHTNING
    }

    /**
     * LOOK_DIR draws a quad facing the direction of travel (renderLookDirection); only AIR sets
     * it.
     */
    private enum RenderStyle {
        BILLBOARD, LOOK_DIR
    }

    /**
     * Curve that m_5902_ applies to f_107663_ over the particle's life.
     */
    private enum SizeMode {
        BASE, EXPAND1, EXPAND3, EXPAND4, SHRINK
    }

    /**
     * Chooses the packed light value in m_6355_; BLOCK samples the level at the particle's
     * position.
     */
    private enum LightStyle {
        FULL, WARM, DIM, BLOCK
    }

    private MoveType moveType = MoveType.STATIONARY;
    private RenderStyle renderStyle = RenderStyle.BILLBOARD;
    private SizeMode sizeMode = SizeMode.BASE;
    private LightStyle lightStyle = LightStyle.FULL;

    /**
     * Colour stops read during aging; lerpColors treats components as 0–255, while
     * applyFlameColors and applyEnderColors use them as 0–1 as stored.
     */
    private final List<Vec3> colorTransitions = new ArrayList<>();
    /**
     * Oldest segment at the head, newest at the tail, which renderTrail relies on for its end
     * fade.
     */
    private final Deque<TrailSegment> trailSegments = new ArrayDeque<>();

    /**
     * Enables the friction and ground boost in moveVelocity.
     */
    private boolean decayVelocity = false;
    /**
     * Direction of angle change in moveOrbit, chosen at random by the orbit setups.
     */
    private boolean orbitClockwise = true;
    private boolean rotateEachTick = false;
    /**
     * Makes applyAging call applyFlameColors instead of lerpColors; useEnderAging does the same
     * for applyEnderColors.
     */
    private boolean useFlameAging = false;
    private boolean useEnderAging = false;
    /**
     * Replaces lerpAlpha's fade-in/out with a fixed per-tick decrement in applyAging.
     */
    private boolean cozySmokeAlpha = false;
    /**
     * Set by setManualColor; while true, applyAging skips every colour update.
     */
    private boolean manualColor = false;

    /**
     * Peak alpha reached by lerpAlpha between the fade-in and fade-out.
     */
    private float maxAlpha = 1.0F;
    /**
     * Extra ticks added to the removal threshold in applyAging.
     */
    private float lifePadding = 0.0F;
    /**
     * Orbit angle passed to cos and sin, advanced by the orbit speed on every move.
     */
    private double angle = 0.0;
    /**
     * When zero or more, moveOrbit uses it as the radius instead of the growing stored radius;
     * negative disables the override.
     */
    private double flare = -1.0;

    /**
     * For LERP and BEZIER these are the two endpoints; for ORBIT and SPHERE_ORBIT moveStart is the
     * centre and moveEnd packs (speed, radius, rise or tilt) rather than a point.
     */
    private Vec3 moveStart = Vec3.f_82478_;
    private Vec3 moveEnd = Vec3.f_82478_;
    /**
     * Cubic curve control points, filled by generateBezierControlPoints.
     */
    private Vec3 controlA = Vec3.f_82478_;
    private Vec3 controlB = Vec3.f_82478_;
    /**
     * Spawn position, used by renderTrail when placing segments relative to the particle.
     */
    private Vec3 trailOrigin = Vec3.f_82478_;

    /**
     * Present only for the LIGHTNING particle type; null makes m_5989_ skip the bolt update and
     * renderLightning draw nothing.
     */
    @Nullable
    private LightningData lightningData;

    public ConfiguredEmitterParticle(ClientLevel level,
                                     ResolvedParticleTexture texture,
                                     EmitterData.ParticleTypes particleType,
                                     Vec3 spawnPos,
                                     Vec3 velocity,
                                     @Nullable Vec3 targetPos,
                                     EmitterData emitter,
                                     MotionMode motionMode) {
        // The super constructor receives zero motion; applyMotion sets velocity or a path
        // afterwards.
        super(level, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0.0, 0.0, 0.0);
        this.texture = texture;
        this.particleType = particleType;
        this.motionMode = motionMode;
        // frameCount above 1 draws an offset from f_107223_ bounded by the frame count, so
        // particles sharing a texture can start on different frames.
        this.frameIndexOffset = texture.frameCount() > 1 ? this.f_107223_.m_188503_(texture.frameCount()) : 0;
        this.trailOrigin = spawnPos;

        // Options depend on the type and, for most types, on the texture's blur flag.
        RenderOptions renderOptions = createRenderOptions(particleType, texture.blur());
        this.renderType = ConfigParticleRenderTypes.get(texture.textureId(), renderOptions);

        // Defaults must run before applyMotion: setMoveVelocity reads the decayVelocity set here,
        // and the orbit setups replace the lifetime chosen here.
        applyTypeDefaults(particleType, motionMode);
        applyMotion(spawnPos, velocity, targetPos, motionMode, emitter);

        // Gravity and collision are assigned after the defaults, so they replace the per-type
        // values (BONE, DUST, SOUL gravity and every collision flag). Gravity 5 gives 0.1
        // subtracted from vertical speed per move in moveVelocity.
        this.f_107226_ = emitter.gravity / 50.0F;
        this.f_107219_ = emitter.collision;
        // Orbiting trails get 50 ticks because setMoveOrbit forced 30; otherwise a positive
        // emitter age wins, with lightning 5 ticks longer to match applyMotion. With age 0 the
        // lifetime stays as defaults or motion set it.
        if (particleType == EmitterData.ParticleTypes.TRAIL && motionMode == MotionMode.ORBIT) {
            this.f_107225_ = 50;
        } else if (emitter.age > 0) {
            this.f_107225_ = particleType == EmitterData.ParticleTypes.LIGHTNING ? emitter.age + 5 : emitter.age;
        }
    }

    /**
     * Clearing colorTransitions and setting manualColor means applyAging never overwrites these
     * values.
     */
    public void setManualColor(float r, float g, float b) {
        this.manualColor = true;
        this.colorTransitions.clear();
        m_107253_(r, g, b);
    }

    /**
     * Sets the peak for lerpAlpha rather than the current alpha, so it shows from the next aging
     * step; the cozy smoke fade does not read it.
     */
    public void setInitialAlpha(float alpha) {
        this.maxAlpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
    }

    /**
     * Replaces the scale outright, including any per-type multiplier; negative input becomes 0.
     */
    public void setScaleAbsolute(float scale) {
        this.f_107663_ = Math.max(0.0F, scale);
    }

    @Override
    public void m_5989_() {
        // Previous position and roll are copied first so rendering can interpolate from the last
        // tick's state with partialTicks; the trail segment below also starts from this copy.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // True means the particle was removed this call, so movement, trails and lightning are
        // skipped.
        if (applyAging()) {
            return;
        }

        moveParticle();

        if (this.rotateEachTick) {
            // Adds m_188500_() degrees, converted to radians, to the roll.
            this.f_107231_ = (float) (this.f_107231_ + this.f_107223_.m_188500_() * Math.PI / 180.0);
        }

        // Trail recording starts once age passes 5; each record spans the movement made in this
        // call.
        if (this.particleType == EmitterData.ParticleTypes.TRAIL && this.f_107224_ > 5) {
            this.trailSegments.addLast(new TrailSegment(
                    new Vec3(this.f_107209_, this.f_107210_, this.f_107211_),
                    new Vec3(this.f_107212_, this.f_107213_, this.f_107214_)
            ));
            while (this.trailSegments.size() > MAX_TRAIL_SEGMENTS) {
                this.trailSegments.removeFirst();
            }
        }

        // The bolt's own age advances in step with the particle. In the last 10 ticks the alpha
        // from lerpAlpha is overwritten with a linear fade: limit 15, age 10 gives 0.5, age 15
        // gives 0.
        if (this.lightningData != null) {
            this.lightningData.onUpdate();
            if (this.f_107224_ > this.f_107225_ - 10) {
                this.f_107230_ = Mth.m_14036_((this.f_107225_ - this.f_107224_) / 10.0F, 0.0F, 1.0F);
            }
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        // Trail and lightning draw their own geometry and never fall through to the billboard
        // path.
        if (this.particleType == EmitterData.ParticleTypes.TRAIL) {
            renderTrail(consumer, camera, partialTicks);
            return;
        }
        if (this.particleType == EmitterData.ParticleTypes.LIGHTNING) {
            renderLightning(consumer, camera, partialTicks);
            return;
        }
        if (this.renderStyle == RenderStyle.LOOK_DIR) {
            renderLookDirection(consumer, camera, partialTicks);
            return;
        }
        super.m_5744_(consumer, camera, partialTicks);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return this.renderType;
    }

    /**
     * Full texture width; frames are stacked vertically, so only v changes between frames.
     */
    @Override
    protected float m_5970_() {
        return 0.0F;
    }

    @Override
    protected float m_5952_() {
        return 1.0F;
    }

    /**
     * Start of the current frame's strip: 4 frames of 16 px in a 64 px tall texture give
     * frameVSize 0.25, so frame 2 gives v0 0.5.
     */
    @Override
    protected float m_5951_() {
        if (this.texture.frameCount() <= 1) {
            return 0.0F;
        }
        return currentFrame() * frameVSize();
    }

    /**
     * One frame height below v0, or the whole texture (0 to 1) for a single frame.
     */
    @Override
    protected float m_5950_() {
        if (this.texture.frameCount() <= 1) {
            return 1.0F;
        }
        return m_5951_() + frameVSize();
    }

    /**
     * Scales f_107663_ by the age fraction f_107224_/f_107225_, with the limit floored at 1.
     * EXPAND3 at half life gives 2.5× base; SHRINK with limit 30 goes from 31/30× at age 0 to
     * 1/30× at age 30.
     */
    @Override
    public float m_5902_(float partialTicks) {
        return switch (this.sizeMode) {
            case BASE -> this.f_107663_;
            case EXPAND1 -> this.f_107663_ * (1.0F + this.f_107224_ / Math.max(1.0F, this.f_107225_));
            case EXPAND3 -> this.f_107663_ * (1.0F + this.f_107224_ / Math.max(1.0F, this.f_107225_) * 3.0F);
            case EXPAND4 -> this.f_107663_ * (1.0F + this.f_107224_ / Math.max(1.0F, this.f_107225_) * 4.0F);
            case SHRINK -> this.f_107663_ * (this.f_107225_ - this.f_107224_ + 1) / Math.max(1.0F, this.f_107225_);
        };
    }

    /**
     * BLOCK reads light at the particle's block through LevelRenderer when m_46805_ accepts the
     * position and falls back to 0 otherwise; the other styles return fixed packed values.
     */
    @Override
    protected int m_6355_(float partialTicks) {
        return switch (this.lightStyle) {
            case WARM -> 15728640;
            case DIM -> 10485760;
            case BLOCK -> {
                BlockPos pos = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
                yield this.f_107208_.m_46805_(pos) ? LevelRenderer.m_109541_(this.f_107208_, pos) : 0;
            }
            case FULL -> 15728880;
        };
    }

    /**
     * Random roll in [0, 2π), taken from Math.random rather than f_107223_.
     */
    private static float randomRoll() {
        return (float) (Math.random() * 2.0 * Math.PI);
    }

    /**
     * Resets alpha, peak alpha, collision and manual colour, then sets per-type scale, lifetime,
     * colour, light, size curve and aging flags. Cases using *= scale the existing f_107663_;
     * cases using = fix it regardless.
     */
    private void applyTypeDefaults(EmitterData.ParticleTypes particleType, MotionMode motionMode) {
        this.f_107230_ = 0.0F;
        this.maxAlpha = 1.0F;
        this.f_107219_ = false;
        this.manualColor = false;

        switch (particleType) {
            case AIR:
                this.f_107663_ *= 0.05F;
                this.renderStyle = RenderStyle.LOOK_DIR;
                this.sizeMode = SizeMode.EXPAND3;
                break;
            case ARCANE:
                this.f_107663_ *= 0.15F;
                this.f_107225_ = 30 + Mth.m_14167_((float) Math.random() * 10.0F);
                this.rotateEachTick = true;
                // Current and previous roll are set together so the first frame does not
                // interpolate from 0.
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.lightStyle = LightStyle.DIM;
                this.sizeMode = SizeMode.EXPAND3;
                // Four 0–255 stops for lerpColors; the initial colour is the first stop divided by
                // 255 (234/255 ≈ 0.918).
                this.colorTransitions.add(new Vec3(234.0, 95.0, 64.0));
                this.colorTransitions.add(new Vec3(203.0, 8.0, 112.0));
                this.colorTransitions.add(new Vec3(151.0, 25.0, 151.0));
                this.colorTransitions.add(new Vec3(77.0, 133.0, 207.0));
                m_107253_(0.91764706F, 0.37254903F, 0.2509804F);
                break;
            case MAGELIGHT:
                this.f_107663_ = 1.0F;
                this.f_107225_ = 30;
                this.sizeMode = SizeMode.SHRINK;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.lightStyle = LightStyle.DIM;
                this.decayVelocity = true;
                this.colorTransitions.add(new Vec3(234.0, 95.0, 64.0));
                this.colorTransitions.add(new Vec3(203.0, 8.0, 112.0));
                this.colorTransitions.add(new Vec3(151.0, 25.0, 151.0));
                this.colorTransitions.add(new Vec3(77.0, 133.0, 207.0));
                m_107253_(0.91764706F, 0.37254903F, 0.2509804F);
                break;
            case BLUEFLAME:
                this.f_107663_ *= 0.45F;
                this.f_107225_ = 20;
                this.f_107230_ = 0.85F;
                this.maxAlpha = 0.85F;
                this.lightStyle = LightStyle.WARM;
                this.sizeMode = SizeMode.SHRINK;
                m_107253_(1.0F, 1.0F, 1.0F);
                break;
            case BLUESPARKLE:
                Vec3 blueA = new Vec3(0.02745098, 0.16862745583057404, 0.6078431606292725);
                Vec3 blueB = new Vec3(0.4, 0.6196078658103943, 0.9137254953384399);
                // Each particle gets its own colour between the two ends; these components are
                // already 0–1 and go straight to m_107253_.
                Vec3 blueMix = lerp(blueA, blueB, (float) Math.random());
                m_107253_((float) blueMix.f_82479_, (float) blueMix.f_82480_, (float) blueMix.f_82481_);
                this.f_107663_ = 0.05F;
                // Lifetime 10/(r*0.8+0.2) with r in [0,1): 50 ticks at r = 0, approaching 10 as r
                // nears 1.
                this.f_107225_ = (int) (10.0 / (Math.random() * 0.8 + 0.2));
                this.f_107230_ = 0.0F;
                this.f_107219_ = true;
                break;
            case BONE:
                this.f_107663_ *= 0.25F;
                this.f_107225_ = 30;
                this.f_107226_ = 0.01F;
                this.lightStyle = LightStyle.DIM;
                this.sizeMode = SizeMode.EXPAND3;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                m_107253_(1.0F, 1.0F, 1.0F);
                break;
            case COZY_SMOKE:
                this.f_107663_ *= 0.35F;
                this.f_107225_ = 30;
                this.f_107230_ = 1.0F;
                this.maxAlpha = 1.0F;
                this.sizeMode = SizeMode.EXPAND3;
                // Starts fully opaque and fades through the cozy smoke branch of applyAging.
                this.cozySmokeAlpha = true;
                m_107253_(1.0F, 1.0F, 1.0F);
                break;
            case DRIP:
                this.f_107663_ = 0.1F;
                this.f_107225_ = 30;
                this.f_107219_ = true;
                this.sizeMode = SizeMode.EXPAND1;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case DUST:
                Vec3 dustA = new Vec3(0.43529412150382996, 0.2666666805744171, 0.1568627506494522);
                Vec3 dustB = new Vec3(0.32156863808631897, 0.1882352977991104, 0.007843137718737125);
                Vec3 dustMix = lerp(dustA, dustB, (float) Math.random());
                m_107253_((float) dustMix.f_82479_, (float) dustMix.f_82480_, (float) dustMix.f_82481_);
                this.f_107663_ *= 0.15F;
                this.f_107225_ = 30;
                this.f_107226_ = 0.003F;
                this.lightStyle = LightStyle.DIM;
                this.sizeMode = SizeMode.EXPAND3;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case EARTH:
                this.f_107663_ *= 0.35F;
                this.f_107225_ = 30;
                this.lightStyle = LightStyle.BLOCK;
                this.sizeMode = SizeMode.BASE;
                // One random colour is stored twice, so lerpColors blends it with itself and it
                // stays constant; the 0–255 values are divided by 255 for the starting colour.
                Vec3 earthA = new Vec3(56.0, 182.0, 106.0);
                Vec3 earthB = new Vec3(178.0, 162.0, 56.0);
                Vec3 earthMix = lerp(earthA, earthB, (float) Math.random());
                this.colorTransitions.add(earthMix);
                this.colorTransitions.add(earthMix);
                m_107253_((float) (earthMix.f_82479_ / 255.0), (float) (earthMix.f_82480_ / 255.0), (float) (earthMix.f_82481_ / 255.0));
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case ENCHANT:
                this.f_107230_ = 0.0F;
                break;
            case ENDER:
                this.f_107663_ *= 0.35F;
                this.f_107225_ = 30;
                this.sizeMode = SizeMode.EXPAND4;
                this.lightStyle = LightStyle.WARM;
                this.useEnderAging = true;
                // 0–1 stops for applyEnderColors, fading from the starting colour to (0, 0, 0).
                this.colorTransitions.add(new Vec3(0.5490196347236633, 0.2627451, 0.5764706134796143));
                this.colorTransitions.add(new Vec3(0.0, 0.0, 0.0));
                m_107253_(0.54901963F, 0.2627451F, 0.5764706F);
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case FLAME:
                this.f_107663_ *= 0.25F;
                this.f_107225_ = 20;
                this.lightStyle = LightStyle.WARM;
                this.sizeMode = SizeMode.EXPAND3;
                this.useFlameAging = true;
                // Three 0–1 stops for applyFlameColors; the starting colour equals the first.
                this.colorTransitions.add(new Vec3(1.0, 0.8470588326454163, 0.0));
                this.colorTransitions.add(new Vec3(1.0, 0.21960784494876862, 0.0));
                this.colorTransitions.add(new Vec3(0.21960784494876862, 0.0, 0.0));
                m_107253_(1.0F, 0.84705883F, 0.0F);
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case FROST:
                Vec3 frostA = new Vec3(0.40784314274787903, 0.6431372761726379, 0.972549);
                Vec3 frostB = new Vec3(0.5490196347236633, 0.5882353186607361, 0.627451);
                Vec3 frostMix = lerp(frostA, frostB, (float) Math.random());
                m_107253_((float) frostMix.f_82479_, (float) frostMix.f_82480_, (float) frostMix.f_82481_);
                this.f_107663_ *= 0.15F;
                this.f_107225_ = 30;
                this.maxAlpha = 0.85F;
                this.f_107230_ = 0.0F;
                this.lightStyle = LightStyle.WARM;
                this.sizeMode = SizeMode.EXPAND3;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case GLOW:
                Vec3 glowA = new Vec3(0.12941177189350128, 0.22745098173618317, 0.8117647171020508);
                Vec3 glowB = new Vec3(0.2901961, 0.3803921639919281, 0.9372549057006836);
                Vec3 glowMix = lerp(glowA, glowB, (float) Math.random());
                m_107253_((float) glowMix.f_82479_, (float) glowMix.f_82480_, (float) glowMix.f_82481_);
                this.f_107663_ *= 0.35F;
                this.f_107225_ = 30;
                break;
            case HEART:
                this.f_107663_ *= 0.35F;
                this.f_107225_ = 30;
                this.sizeMode = SizeMode.EXPAND3;
                this.decayVelocity = true;
                break;
            case SOUL:
                m_107253_(0.29803923F, 0.24705882F, 0.7490196F);
                // Scale multiplier between 0.15 and 0.3; lifetime by the same formula as
                // BLUESPARKLE gives 20 to 100 ticks.
                this.f_107663_ = (float) (this.f_107663_ * (0.15 + Math.random() * 0.15));
                this.f_107225_ = (int) (20.0 / (Math.random() * 0.8 + 0.2));
                this.f_107219_ = true;
                this.f_107226_ = 0.003F;
                this.f_107230_ = 0.0F;
                this.maxAlpha = 1.0F;
                this.decayVelocity = true;
                break;
            case SPARKLE:
                m_107253_(1.0F, 1.0F, 1.0F);
                this.f_107663_ *= 0.15F;
                // Lifetime 8 to 40 ticks by the same random formula.
                this.f_107225_ = (int) (8.0 / (Math.random() * 0.8 + 0.2));
                this.maxAlpha = 0.85F;
                this.f_107230_ = 0.0F;
                this.lightStyle = LightStyle.WARM;
                this.sizeMode = SizeMode.SHRINK;
                break;
            case TRAIL:
                this.f_107663_ = 0.04F;
                m_107253_(0.2F, 0.2F, 0.8F);
                this.f_107230_ = 1.0F;
                this.maxAlpha = 1.0F;
                // The constructor sets 50 again after setMoveOrbit replaces it with 30.
                if (motionMode == MotionMode.ORBIT) {
                    this.f_107225_ = 50;
                }
                break;
            case WATER:
                m_107253_(0.8F, 0.96862745F, 1.0F);
                this.f_107663_ *= 0.075F;
                this.f_107225_ = 30;
                this.f_107219_ = true;
                this.sizeMode = SizeMode.EXPAND1;
                this.rotateEachTick = true;
                this.f_107231_ = this.f_107204_ = randomRoll();
                this.decayVelocity = true;
                break;
            case LIGHTNING:
                m_107253_(0.2F, 0.2F, 0.8F);
                this.f_107663_ = 0.25F;
                this.moveType = MoveType.STATIONARY;
                break;
        }
    }

    /**
     * Lightning ignores motionMode and builds its bolt from spawn to target; other types dispatch
     * on motionMode, and LERP and BEZIER stay at the spawn point when no target is given.
     */
    private void applyMotion(Vec3 spawnPos, Vec3 velocity, @Nullable Vec3 targetPos, MotionMode motionMode, EmitterData emitter) {
        if (this.particleType == EmitterData.ParticleTypes.LIGHTNING) {
            Vec3 target = targetPos == null ? spawnPos : targetPos;
            // Emitter age if positive, else 10, never below 1; the particle lives 5 ticks past the
            // bolt's reveal time.
            int lifetime = Math.max(1, emitter.age > 0 ? emitter.age : 10);
            // The seed from f_107223_ fixes the bolt's shape for the particle's whole life.
            this.lightningData = new LightningData(spawnPos, target, lifetime, this.f_107223_.m_188505_());
            this.f_107225_ = lifetime + 5;
            this.moveType = MoveType.STATIONARY;
            return;
        }

        switch (motionMode) {
            case VELOCITY -> setMoveVelocity(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, this.decayVelocity);
            case LERP -> setMoveLerp(spawnPos, targetPos == null ? spawnPos : targetPos);
            case BEZIER -> setMoveBezier(spawnPos, targetPos == null ? spawnPos : targetPos);
            // ORBIT reads the velocity as (speed, rise, radius).
            case ORBIT -> setMoveOrbit(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
            // RING reads the velocity as (speed, tilt, radius), with tilt multiplied by 180.
            case RING -> setMoveSphereOrbit(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, velocity.f_82479_, velocity.f_82480_ * 180.0, velocity.f_82481_);
        }
    }

    /**
     * Removes the particle once the pre-increment age reaches f_107225_ + lifePadding: a limit of
     * 30 gives 30 live calls, and m_107274_ runs on the 31st. Otherwise alpha, then colour, follow
     * the age fraction clamped to 0–1.
     */
    private boolean applyAging() {
        int ageBefore = this.f_107224_++;
        if (ageBefore >= this.f_107225_ + this.lifePadding) {
            m_107274_();
            return true;
        }

        float agePct = Mth.m_14036_(this.f_107224_ / Math.max(1.0F, this.f_107225_), 0.0F, 1.0F);
        if (this.cozySmokeAlpha) {
            // Loses 0.03 alpha per call during the last 30 ticks until at or below 0.01; with a
            // 30-tick life that is every call, ending near 0.1.
            if (this.f_107224_ >= this.f_107225_ - 30 && this.f_107230_ > 0.01F) {
                this.f_107230_ = Math.max(0.0F, this.f_107230_ - 0.03F);
            }
        } else {
            lerpAlpha(agePct);
        }

        if (!this.manualColor) {
            if (this.useFlameAging) {
                applyFlameColors(agePct);
            } else if (this.useEnderAging) {
                applyEnderColors(agePct);
            } else {
                lerpColors(agePct);
            }
        }
        return false;
    }

    /**
     * Ramps up over the first 20% of life and down over the last 20%. With maxAlpha 0.85: agePct
     * 0.1 gives 0.425, 0.5 gives 0.85, 0.9 gives 0.425.
     */
    private void lerpAlpha(float agePct) {
        float alpha = this.maxAlpha;
        if (agePct < 0.2F) {
            alpha = agePct / 0.2F * this.maxAlpha;
        } else if (agePct > 0.8F) {
            alpha = (1.0F - ((agePct - 0.8F) / 0.2F)) * this.maxAlpha;
        }
        this.f_107230_ = Mth.m_14036_(alpha, 0.0F, 1.0F);
    }

    /**
     * Splits life into one equal slice per stop and blends the current slice's stop toward the
     * next, capped at the last. 4 stops, limit 30, age 10: agePct 0.333 picks slice 1, end 2,
     * subLifetime 7, local 3/7. At agePct 1, floor(4) % 4 wraps back to stop 0.
     */
    private void lerpColors(float agePct) {
        // Fewer than two stops leaves the colour as it is.
        if (this.colorTransitions.size() < 2) {
            return;
        }
        int transitionCount = this.colorTransitions.size();
        int nextIdx = (int) Math.floor(transitionCount * agePct) % transitionCount;
        int endIdx = Math.min(nextIdx + 1, transitionCount - 1);
        int subLifetime = Math.max(this.f_107225_ / transitionCount, 1);
        float localPct = (float) (this.f_107224_ % subLifetime) / subLifetime;
        Vec3 mixed = lerp(this.colorTransitions.get(nextIdx), this.colorTransitions.get(endIdx), localPct);
        m_107253_((float) (mixed.f_82479_ / 255.0), (float) (mixed.f_82480_ / 255.0), (float) (mixed.f_82481_ / 255.0));
    }

    /**
     * First half blends stop 0 to 1, second half 1 to 2, each over its own 0–1 span; agePct 0.75
     * lands halfway between stops 1 and 2. Values are used as 0–1.
     */
    private void applyFlameColors(float agePct) {
        if (this.colorTransitions.size() < 3) {
            return;
        }
        float localPct = agePct < 0.5F ? agePct / 0.5F : (agePct - 0.5F) / 0.5F;
        Vec3 a = this.colorTransitions.get(0);
        Vec3 b = this.colorTransitions.get(1);
        Vec3 c = this.colorTransitions.get(2);
        Vec3 mixed = agePct < 0.5F ? lerp(a, b, localPct) : lerp(b, c, localPct);
        m_107253_((float) mixed.f_82479_, (float) mixed.f_82480_, (float) mixed.f_82481_);
    }

    /**
     * Single linear blend from stop 0 to stop 1 over the whole life.
     */
    private void applyEnderColors(float agePct) {
        if (this.colorTransitions.size() < 2) {
            return;
        }
        Vec3 a = this.colorTransitions.get(0);
        Vec3 b = this.colorTransitions.get(1);
        Vec3 mixed = lerp(a, b, agePct);
        m_107253_((float) mixed.f_82479_, (float) mixed.f_82480_, (float) mixed.f_82481_);
    }

    private void moveParticle() {
        switch (this.moveType) {
            case VELOCITY -> moveVelocity();
            case LERP_POINT -> moveLerp();
            case BEZIER_POINT -> moveBezier();
            case ORBIT -> moveOrbit();
            case SPHERE_ORBIT -> moveSphereOrbit();
        }
    }

    /**
     * Starting velocity lives in f_107215_, f_107216_, f_107217_, which moveVelocity passes to
     * m_6257_ and then damps.
     */
    private void setMoveVelocity(double x, double y, double z, boolean decay) {
        this.f_107215_ = x;
        this.f_107216_ = y;
        this.f_107217_ = z;
        this.decayVelocity = decay;
        this.moveType = MoveType.VELOCITY;
    }

    private void setMoveLerp(Vec3 start, Vec3 end) {
        this.moveStart = start;
        this.moveEnd = end;
        this.moveType = MoveType.LERP_POINT;
    }

    /**
     * Control points depend on both endpoints, so they are built after moveStart and moveEnd are
     * set.
     */
    private void setMoveBezier(Vec3 start, Vec3 end) {
        this.moveStart = start;
        this.moveEnd = end;
        generateBezierControlPoints();
        this.moveType = MoveType.BEZIER_POINT;
    }

    /**
     * rise also becomes the vertical velocity f_107216_ that moveOrbit steps by. Lifetime is
     * forced to 30, with random direction and start angle.
     */
    private void setMoveOrbit(double centerX, double centerY, double centerZ, double speed, double rise, double radius) {
        this.moveStart = new Vec3(centerX, centerY, centerZ);
        this.moveEnd = new Vec3(speed, radius, rise);
        this.f_107216_ = rise;
        this.orbitClockwise = Math.random() < 0.5;
        this.f_107225_ = 30;
        this.angle = Math.random() * 360.0;
        this.moveType = MoveType.ORBIT;
        // One orbit step plus copying into the previous position puts the particle on the circle
        // before its first frame, so it does not interpolate in from the centre.
        moveOrbit();
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * Same setup as setMoveOrbit for the tilted ring, with moveEnd packing (speed, radius, tilt).
     */
    private void setMoveSphereOrbit(double centerX, double centerY, double centerZ, double speed, double tilt, double radius) {
        this.moveStart = new Vec3(centerX, centerY, centerZ);
        this.moveEnd = new Vec3(speed, radius, tilt);
        this.f_107225_ = 30;
        this.orbitClockwise = Math.random() < 0.5;
        this.angle = Math.random() * 360.0;
        this.moveType = MoveType.SPHERE_ORBIT;
        moveSphereOrbit();
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * Control points sit at 1/3 and 2/3 along the line, pushed sideways by half the start-to-end
     * vector turned 90° about Y. Start (0,0,0), end (2,0,0): offset (0,0,1), controls (0.667,0,1)
     * and (1.333,0,1), so the path bows 0.75 sideways at its middle.
     */
    private void generateBezierControlPoints() {
        Vec3 midpoint = this.moveStart.m_82549_(this.moveEnd).m_82490_(0.5).m_82546_(this.moveStart);
        Vec3 offset = new Vec3(-midpoint.f_82481_, midpoint.f_82480_, midpoint.f_82479_);
        this.controlA = this.moveStart.m_82549_(this.moveEnd.m_82546_(this.moveStart).m_82490_(1.0 / 3.0)).m_82549_(offset);
        this.controlB = this.moveStart.m_82549_(this.moveEnd.m_82546_(this.moveStart).m_82490_(2.0 / 3.0)).m_82549_(offset);
    }

    private void moveVelocity() {
        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        if (this.decayVelocity) {
            // When y has not changed since the start of the call, horizontal speed gains 10%
            // before the 4% decay: vx 1 becomes 1.1, then 1.056.
            if (this.f_107213_ == this.f_107210_) {
                this.f_107215_ *= 1.1;
                this.f_107217_ *= 1.1;
            }
            this.f_107215_ *= 0.96;
            this.f_107216_ *= 0.96;
            this.f_107217_ *= 0.96;
            // When f_107218_ is set, horizontal speed is cut further to 70%.
            if (this.f_107218_) {
                this.f_107215_ *= 0.7;
                this.f_107217_ *= 0.7;
            }
        }
        // Gravity is applied after the move, so it affects the next call's step.
        if (this.f_107226_ > 0.0F) {
            this.f_107216_ -= this.f_107226_;
        }
    }

    /**
     * Straight-line position by age fraction; age 15 of 30 puts the particle at the midpoint.
     */
    private void moveLerp() {
        float pct = this.f_107224_ / Math.max(1.0F, this.f_107225_);
        Vec3 next = lerp(this.moveStart, this.moveEnd, pct);
        m_107264_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /**
     * Same age fraction, fed into the cubic curve through controlA and controlB.
     */
    private void moveBezier() {
        float pct = this.f_107224_ / Math.max(1.0F, this.f_107225_);
        Vec3 next = bezier(this.moveStart, this.moveEnd, this.controlA, this.controlB, pct);
        m_107264_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /**
     * The stored radius grows by 0.01 per call, so the path spirals outward (radius 1 reaches 1.3
     * after 30 calls). X and Z are set around the centre with y unchanged, then m_6257_ applies
     * only the vertical velocity.
     */
    private void moveOrbit() {
        this.moveEnd = new Vec3(this.moveEnd.f_82479_, this.moveEnd.f_82480_ + 0.01, this.moveEnd.f_82481_);
        this.angle = this.orbitClockwise ? this.angle + this.moveEnd.f_82479_ : this.angle - this.moveEnd.f_82479_;
        double distance = this.flare >= 0.0 ? this.flare : this.moveEnd.f_82480_;
        double nextX = this.moveStart.f_82479_ + Math.cos(this.angle) * distance;
        double nextZ = this.moveStart.f_82481_ + Math.sin(this.angle) * distance;
        m_107264_(nextX, this.f_107213_, nextZ);
        m_6257_(0.0, this.f_107216_, 0.0);
    }

    /**
     * A unit-circle point in XZ at the current angle is rotated by Axis.f_252529_ through tilt +
     * age, so the ring's plane turns every call, then scaled by the radius and placed around the
     * centre.
     */
    private void moveSphereOrbit() {
        this.angle += this.moveEnd.f_82479_;
        float x = (float) Math.cos(this.angle);
        float z = (float) Math.sin(this.angle);
        Vector3f offset = new Vector3f(x, 0.0F, z);
        offset.rotate(Axis.f_252529_.m_252961_((float) (this.moveEnd.f_82481_ + this.f_107224_)));
        offset.mul((float) this.moveEnd.f_82480_);
        m_107264_(this.moveStart.f_82479_ + offset.x(), this.moveStart.f_82480_ + offset.y(), this.moveStart.f_82481_ + offset.z());
    }

    /**
     * Builds its own quad instead of the billboard so the face can point along the particle's
     * movement since the previous tick.
     */
    private void renderLookDirection(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float y = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float z = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());
        Vec3 originMovement = new Vec3(this.f_107209_, this.f_107210_, this.f_107211_);
        Vec3 currentMovement = new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);
        Vec3 moveDirection = currentMovement.m_82546_(originMovement);
        Quaternionf rotation;
        // A squared step below 1e-6 gives no usable direction, so the camera rotation is used and
        // the quad acts like a billboard.
        if (moveDirection.m_82556_() < 1.0E-6) {
            rotation = new Quaternionf(camera.m_253121_());
        } else {
            Vec3 normalized = moveDirection.m_82541_();
            // Turns the quad's +Z normal onto the travel direction.
            rotation = new Quaternionf().rotationTo(0.0F, 0.0F, 1.0F, (float) normalized.f_82479_, (float) normalized.f_82480_, (float) normalized.f_82481_);
        }

        Vector3f[] vertices = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };

        // The 2×2 corners are rotated, scaled by m_5902_ (so the quad spans twice the size) and
        // moved to the camera-relative position.
        float scale = m_5902_(partialTicks);
        for (Vector3f vertex : vertices) {
            vertex.rotate(rotation);
            vertex.mul(scale);
            vertex.add(x, y, z);
        }

        float u0 = m_5970_();
        float u1 = m_5952_();
        float v0 = m_5951_();
        float v1 = m_5950_();
        int light = m_6355_(partialTicks);

        // Front face first, then the same corners reversed with u swapped, giving a back face that
        // is drawn too and not mirrored.
        putVertex(consumer, vertices[0], u1, v1, this.f_107230_, light);
        putVertex(consumer, vertices[1], u1, v0, this.f_107230_, light);
        putVertex(consumer, vertices[2], u0, v0, this.f_107230_, light);
        putVertex(consumer, vertices[3], u0, v1, this.f_107230_, light);
        putVertex(consumer, vertices[3], u1, v1, this.f_107230_, light);
        putVertex(consumer, vertices[2], u1, v0, this.f_107230_, light);
        putVertex(consumer, vertices[1], u0, v0, this.f_107230_, light);
        putVertex(consumer, vertices[0], u0, v1, this.f_107230_, light);
    }

    /**
     * Each stored segment becomes a flat quad in the horizontal plane, extending f_107663_ either
     * side in X and Z, in camera-relative coordinates.
     */
    private void renderTrail(VertexConsumer consumer, Camera camera, float partialTicks) {
        if (this.trailSegments.isEmpty()) {
            return;
        }

        Vec3 cameraPos = camera.m_90583_();
        double posX = Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_);
        double posY = Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_);
        double posZ = Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_);
        float dx = (float) (posX - cameraPos.m_7096_());
        float dy = (float) (posY - cameraPos.m_7098_());
        float dz = (float) (posZ - cameraPos.m_7094_());

        // basePos ends up equal to the interpolated particle position; subtracting it from each
        // segment and adding dx, dy, dz yields segment minus camera position.
        Vec3 basePos = this.trailOrigin == null ? new Vec3(this.f_107212_, this.f_107213_, this.f_107214_) : this.trailOrigin;
        if (this.trailOrigin != null) {
            Vec3 smooth = new Vec3(posX, posY, posZ).m_82546_(basePos);
            basePos = basePos.m_82549_(smooth);
        }

        int size = this.trailSegments.size();
        int idx = 0;
        Vec3 lastLeftA = null;
        Vec3 lastLeftB = null;
        float u0 = m_5970_();
        float u1 = m_5952_();
        float v0 = m_5951_();
        float v1 = m_5950_();
        int light = m_6355_(partialTicks);

        for (TrailSegment segment : this.trailSegments) {
            float width = this.f_107663_;
            Vec3 start = segment.start().m_82546_(basePos);
            Vec3 end = segment.end().m_82546_(basePos);
            Vec3 lean = end.m_82546_(start);
            // Direction scaled to 0.0005, used to pull joined corners back so neighbouring quads
            // overlap slightly; zero-length segments get no lean.
            lean = lean.m_82556_() > 1.0E-10 ? lean.m_82541_().m_82490_(0.0005) : Vec3.f_82478_;

            // After the first segment, the start corners reuse the previous segment's end corners
            // so the ribbon stays connected.
            Vec3[] corners = new Vec3[]{
                    lastLeftA == null ? start.m_82520_(-width, 0.0, -width) : lastLeftA.m_82546_(lean),
                    lastLeftB == null ? start.m_82520_(-width, 0.0, width) : lastLeftB.m_82546_(lean),
                    end.m_82520_(width, 0.0, width),
                    end.m_82520_(width, 0.0, -width)
            };
            lastLeftA = corners[2];
            lastLeftB = corners[3];

            for (int i = 0; i < corners.length; i++) {
                corners[i] = corners[i].m_82520_(dx, dy, dz);
            }

            float alpha = this.f_107230_;
            // Segments run oldest first, so this fades the newest 9: size 60 gives idx 51 at 0.9
            // and idx 59 at 0.1. Only corners[1] and corners[3] receive this alpha.
            if (idx > size - 10) {
                alpha = 0.1F * (size - idx);
            }

            // Two faces with opposite winding so the ribbon shows from both sides.
            putVertex(consumer, corners[3], u1, v1, this.f_107230_, light);
            putVertex(consumer, corners[2], u1, v0, this.f_107230_, light);
            putVertex(consumer, corners[0], u0, v0, this.f_107230_, light);
            putVertex(consumer, corners[1], u0, v1, alpha, light);

            putVertex(consumer, corners[1], u1, v1, this.f_107230_, light);
            putVertex(consumer, corners[0], u1, v0, this.f_107230_, light);
            putVertex(consumer, corners[2], u0, v0, this.f_107230_, light);
            putVertex(consumer, corners[3], u0, v1, alpha, light);
            idx++;
        }
    }

    /**
     * Draws the bolt's segments like a trail, but reveals them from start to end as the bolt ages.
     */
    private void renderLightning(VertexConsumer consumer, Camera camera, float partialTicks) {
        if (this.lightningData == null) {
            return;
        }

        Vec3 cameraPos = camera.m_90583_();
        float dx = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float dy = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float dz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());
        Vec3 basePos = new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);
        // Reveal front: with 16 segments, maxAge 10, age 2 and partialTicks 0.5, ceil(0.25 * 16) =
        // 4, so segments 0 to 4 are drawn.
        int maxSegment = (int) Math.ceil((this.lightningData.age() + partialTicks) / this.lightningData.maxAge() * this.lightningData.numSegments());

        int idx = 0;
        Vec3 lastLeftA = null;
        Vec3 lastLeftB = null;
        float u0 = m_5970_();
        float u1 = m_5952_();
        float v0 = m_5951_();
        float v1 = m_5950_();
        int light = m_6355_(partialTicks);

        for (TrailSegment segment : this.lightningData.segments()) {
            if (idx > maxSegment) {
                break;
            }

            // Width grows with bolt length up to f_107663_: length 10 gives min(0.1, 0.25) = 0.1
            // with the LIGHTNING default.
            float width = Math.min(0.01F * this.lightningData.length(), this.f_107663_);
            Vec3 start = segment.start().m_82546_(basePos);
            Vec3 end = segment.end().m_82546_(basePos);
            Vec3 lean = end.m_82546_(start);
            // Lean also scales with length: a length-10 bolt pulls corners back by 0.003.
            lean = lean.m_82556_() > 1.0E-10 ? lean.m_82541_().m_82490_(this.lightningData.length() * 0.0003) : Vec3.f_82478_;

            Vec3[] corners = new Vec3[]{
                    lastLeftA == null ? start.m_82520_(-width, 0.0, -width) : lastLeftA.m_82546_(lean),
                    lastLeftB == null ? start.m_82520_(-width, 0.0, width) : lastLeftB.m_82546_(lean),
                    end.m_82520_(width, 0.0, width),
                    end.m_82520_(width, 0.0, -width)
            };
            lastLeftA = corners[2];
            lastLeftB = corners[3];

            for (int i = 0; i < corners.length; i++) {
                corners[i] = corners[i].m_82520_(dx, dy, dz);
            }

            // Two faces with opposite winding, all at the particle's current alpha.
            putVertex(consumer, corners[3], u1, v1, this.f_107230_, light);
            putVertex(consumer, corners[2], u1, v0, this.f_107230_, light);
            putVertex(consumer, corners[0], u0, v0, this.f_107230_, light);
            putVertex(consumer, corners[1], u0, v1, this.f_107230_, light);

            putVertex(consumer, corners[1], u1, v1, this.f_107230_, light);
            putVertex(consumer, corners[0], u1, v0, this.f_107230_, light);
            putVertex(consumer, corners[2], u0, v0, this.f_107230_, light);
            putVertex(consumer, corners[3], u0, v1, this.f_107230_, light);
            idx++;
        }
    }

    /**
     * Writes position, uv, the particle's colour channels with alpha clamped to 0–1, and packed
     * light, then ends the vertex.
     */
    private void putVertex(VertexConsumer consumer, Vec3 pos, float u, float v, float alpha, int light) {
        consumer.m_5483_(pos.f_82479_, pos.f_82480_, pos.f_82481_)
                .m_7421_(u, v)
                .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_85969_(light)
                .m_5752_();
    }

    /**
     * Same output for the Vector3f corners of renderLookDirection.
     */
    private void putVertex(VertexConsumer consumer, Vector3f pos, float u, float v, float alpha, int light) {
        consumer.m_5483_(pos.x(), pos.y(), pos.z())
                .m_7421_(u, v)
                .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_85969_(light)
                .m_5752_();
    }

    /**
     * If one frame lasts at least the whole lifetime, the start frame is shown throughout;
     * otherwise frames advance every frameTime ticks from the offset and wrap. frameTime 2, age 7,
     * offset 1, 4 frames gives (3 + 1) % 4 = 0.
     */
    private int currentFrame() {
        int frameCount = this.texture.frameCount();
        if (frameCount <= 1) {
            return 0;
        }
        int frameTime = Math.max(this.texture.frameTime(), 1);
        if (frameTime >= Math.max(1, this.f_107225_)) {
            return this.frameIndexOffset;
        }
        return (this.f_107224_ / frameTime + this.frameIndexOffset) % frameCount;
    }

    /**
     * Fraction of texture height taken by one frame.
     */
    private float frameVSize() {
        return (float) this.texture.frameHeight() / this.texture.height();
    }

    /**
     * AIR, BLUEFLAME and DRIP fix the third argument where other types pass the texture's blur
     * flag. ENDER uses INVERTED; BONE, COZY_SMOKE and DRIP use TRANSLUCENT; every other type uses
     * ADDITIVE.
     */
    private static RenderOptions createRenderOptions(EmitterData.ParticleTypes type, boolean blur) {
        return switch (type) {
            case AIR -> new RenderOptions(RenderMode.ADDITIVE, true, true, false, true);
            case BLUEFLAME -> new RenderOptions(RenderMode.ADDITIVE, false, true, false, true);
            case BONE -> new RenderOptions(RenderMode.TRANSLUCENT, false, blur, true, false);
            case COZY_SMOKE -> new RenderOptions(RenderMode.TRANSLUCENT, false, blur, true, true);
            case DRIP -> new RenderOptions(RenderMode.TRANSLUCENT, true, false, false, false);
            case ENDER -> new RenderOptions(RenderMode.INVERTED, false, blur, false, true);
            default -> new RenderOptions(RenderMode.ADDITIVE, false, blur, false, true);
        };
    }

    /**
     * Componentwise blend with Mth.m_14139_; pct is not clamped.
     */
    private static Vec3 lerp(Vec3 start, Vec3 end, float pct) {
        return new Vec3(
                Mth.m_14139_(pct, start.f_82479_, end.f_82479_),
                Mth.m_14139_(pct, start.f_82480_, end.f_82480_),
                Mth.m_14139_(pct, start.f_82481_, end.f_82481_)
        );
    }

    /**
     * Cubic Bernstein form: pct 0 gives start, 1 gives end, and pct 0.5 weights the four points
     * 1/8, 3/8, 3/8, 1/8.
     */
    private static Vec3 bezier(Vec3 start, Vec3 end, Vec3 ctrlA, Vec3 ctrlB, float pct) {
        double mt = 1.0 - pct;
        return start.m_82490_(mt * mt * mt)
                .m_82549_(ctrlA.m_82490_(3.0 * mt * mt * pct))
                .m_82549_(ctrlB.m_82490_(3.0 * mt * pct * pct))
                .m_82549_(end.m_82490_(pct * pct * pct));
    }

    /**
     * Holds a seeded jagged polyline from start to end and its own age, which renderLightning uses
     * to reveal the bolt over maxAge ticks.
     */
    private static class LightningData {
        private final Vec3 start;
        private final Vec3 end;
        private final int maxAge;
        private final long seed;
        private final List<TrailSegment> segments = new ArrayList<>();
        private int age;
        /**
         * Largest sideways shift in the first subdivision pass; each later pass uses 55% of the
         * one before.
         */
        private float maxOffset = 0.2F;
        /**
         * Each pass doubles the segment count, so 4 passes give 16 segments.
         */
        private int subdivisions = 4;
        private final float length;

        private LightningData(Vec3 start, Vec3 end, int maxAge, long seed) {
            this.age = 0;
            this.start = start;
            this.end = end;
            // Floored at 1 so the reveal fraction in renderLightning never divides by zero.
            this.maxAge = Math.max(1, maxAge);
            this.seed = seed;
            // Straight-line distance from start to end, used for width and lean.
            this.length = (float) start.m_82554_(end);
            rebuild();
        }

        private void onUpdate() {
            this.age++;
        }

        private int maxAge() {
            return this.maxAge;
        }

        private int age() {
            return this.age;
        }

        private int numSegments() {
            return this.segments.size();
        }

        private List<TrailSegment> segments() {
            return this.segments;
        }

        private float length() {
            return this.length;
        }

        // Splits every segment at a randomly displaced midpoint, shrinking the displacement each pass.
        private void rebuild() {
            this.segments.clear();
            List<TrailSegment> current = new ArrayList<>();
            current.add(new TrailSegment(this.start, this.end));
            // A fresh Random from the stored seed makes each rebuild produce the same bolt.
            Random random = new Random(this.seed);
            float offsetScale = this.maxOffset;

            for (int i = 0; i < this.subdivisions; i++) {
                List<TrailSegment> next = new ArrayList<>(current.size() * 2);
                for (TrailSegment segment : current) {
                    Vec3 mid = segment.start().m_82549_(segment.end()).m_82490_(0.5);
                    Vec3 dir = segment.end().m_82546_(segment.start());
                    // Crossing with up gives a sideways direction; for vertical segments that is
                    // zero, so the X axis is used instead.
                    Vec3 side = dir.m_82537_(new Vec3(0.0, 1.0, 0.0));
                    if (side.m_82556_() < 1.0E-6) {
                        side = dir.m_82537_(new Vec3(1.0, 0.0, 0.0));
                    }
                    // Shift is uniform in [-offsetScale, offsetScale); a zero side leaves the
                    // midpoint in place, as for a zero-length bolt.
                    side = side.m_82556_() > 1.0E-6 ? side.m_82541_().m_82490_((random.nextDouble() - 0.5) * 2.0 * offsetScale) : Vec3.f_82478_;
                    Vec3 displaced = mid.m_82549_(side);
                    next.add(new TrailSegment(segment.start(), displaced));
                    next.add(new TrailSegment(displaced, segment.end()));
                }
                current = next;
                // Per-pass shift limits: 0.2, 0.11, 0.0605, 0.033275.
                offsetScale *= 0.55F;
            }

            this.segments.addAll(current);
        }
    }

    /**
     * Pair of world positions shared by the trail history and the lightning geometry.
     */
    private record TrailSegment(Vec3 start, Vec3 end) {
    }
}
