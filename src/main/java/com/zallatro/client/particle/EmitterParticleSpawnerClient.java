/*
 * Spawns client-side particles for an emitter. spawn filters by level type, enabled flag and rate,
 * looks up the particle definition for the emitter type, and calls spawnSingleParticle amount
 * times or in mirrored pairs. Each particle gets an offset and a velocity laid out in a frame
 * built from the forward vector, plus an optional target, a random texture from the definition and
 * a motion mode from the controller. Colour and scale are applied last, before the particle is
 * added through the Minecraft client instance.
 */
package com.zallatro.client.particle;

import com.zallatro.particle.ConfigParticleDefinition;
import com.zallatro.particle.ConfiguredParticleRegistry;
import com.zallatro.particle.emitter.EmitterData;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EmitterParticleSpawnerClient {
    private EmitterParticleSpawnerClient() {
    }

    public static void spawn(EmitterData data, Level level, Vec3 origin, Vec3 forward) {
        // Non-client levels are ignored; only a ClientLevel reaches the spawning code.
        if (!(level instanceof ClientLevel clientLevel)) {
            return;
        }

        // A rate below 1 returns here, which also stops the modulus below from dividing by zero.
        if (!data.enabled || data.rate < 1) {
            return;
        }

        // Spawns only when the value read from the level is a multiple of rate: with rate 5,
        // values 0, 5 and 10 spawn and the rest are skipped.
        if (clientLevel.m_46467_() % data.rate != 0L) {
            return;
        }

        ConfiguredParticleRegistry.ensureScanned();
        ConfigParticleDefinition definition = ConfiguredParticleRegistry.getDefinitionForType(data.type);
        // A missing definition, or one with no textures, spawns nothing. This also keeps the
        // random texture pick from ever getting a zero bound.
        if (definition == null || definition.textures().isEmpty()) {
            return;
        }

        if (data.mirror) {
            // Rounds half the amount up and spawns one normal and one x-flipped particle per step:
            // amount 5 gives 3 pairs (6 particles), and amount 0 gives none.
            int halfAmount = (int) Math.ceil(data.amount / 2.0f);
            for (int i = 0; i < halfAmount; i++) {
                spawnSingleParticle(clientLevel, definition, data, origin, forward, false);
                spawnSingleParticle(clientLevel, definition, data, origin, forward, true);
            }
        } else {
            for (int i = 0; i < data.amount; i++) {
                spawnSingleParticle(clientLevel, definition, data, origin, forward, false);
            }
        }

    }

    private static void spawnSingleParticle(
        ClientLevel level,
        ConfigParticleDefinition definition,
        EmitterData data,
        Vec3 origin,
        Vec3 forward,
        boolean mirror
    ) {
        // Orbit and ring controllers ignore the caller's forward and use the x axis, so their
        // offsets are laid out in a fixed frame.
        if (data.controller == EmitterData.ParticleControllerTypes.ORBIT || data.controller == EmitterData.ParticleControllerTypes.RING) {
            forward = new Vec3(1, 0, 0);
        }

        // side is derived from forward and world up. If it comes out near zero, the x axis is used
        // instead so x offsets still have a direction.
        Vec3 side = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1, 0, 0);
        }

        // Offset x runs along side, y straight up and z along forward. Mirroring negates only x,
        // which reflects the particle across the forward line.
        Vec3 paramOffset = computeVec3(data.offset, data.spread);
        if (mirror) {
            paramOffset = new Vec3(paramOffset.f_82479_ * -1, paramOffset.f_82480_, paramOffset.f_82481_);
        }

        Vec3 xOffset = side.m_82490_(paramOffset.f_82479_);
        Vec3 zOffset = forward.m_82490_(paramOffset.f_82481_);

        Vec3 spawnPos = origin.m_82520_(0, paramOffset.f_82480_, 0).m_82549_(xOffset).m_82549_(zOffset);

        Vec3 paramVel = computeVec3(data.velocity, data.randomSpeed);
        if (mirror) {
            paramVel = new Vec3(paramVel.f_82479_ * -1, paramVel.f_82480_, paramVel.f_82481_);
        }

        Vec3 xVel = side.m_82490_(paramVel.f_82479_);
        Vec3 zVel = forward.m_82490_(paramVel.f_82481_);
        // The velocity's y component likewise stays vertical and is not turned by the side and
        // forward frame.
        Vec3 velocity = xVel.m_82549_(zVel).m_82520_(0, paramVel.f_82480_, 0);

        Vec3 targetPos = null;
        // Targets are computed only for Bezier and lerp controllers and for lightning, and spread
        // is applied to them only when randomTarget is set. The target is added to origin
        // directly, not turned into the side and forward frame like the offset.
        if (data.controller == EmitterData.ParticleControllerTypes.BEZIER || data.controller == EmitterData.ParticleControllerTypes.LERP || data.type == EmitterData.ParticleTypes.LIGHTNING) {
            Vec3 localTarget = computeVec3(data.target, data.randomTarget ? data.spread : null);
            if (mirror) {
                localTarget = new Vec3(localTarget.f_82479_ * -1, localTarget.f_82480_, localTarget.f_82481_);
            }
            targetPos = origin.m_82549_(localTarget);
        }

        // Picks one texture at random from the definition's list. If it can't be resolved, only
        // this particle is skipped; the rest of the batch still spawns.
        String selectedToken = definition.textures().get(level.f_46441_.m_188503_(definition.textures().size()));

        ResolvedParticleTexture texture = ConfigParticleTextureManager.resolveTexture(selectedToken);
        if (texture == null) {
            return;
        }

        // The switch gives every controller a mode, and the lightning type then overrides whatever
        // mode the controller chose.
        ConfiguredEmitterParticle.MotionMode mode = switch (data.controller) {
            case BEZIER -> ConfiguredEmitterParticle.MotionMode.BEZIER;
            case LERP -> ConfiguredEmitterParticle.MotionMode.LERP;
            case ORBIT -> ConfiguredEmitterParticle.MotionMode.ORBIT;
            case RING -> ConfiguredEmitterParticle.MotionMode.RING;
            case VELOCITY -> ConfiguredEmitterParticle.MotionMode.VELOCITY;
        };

        if (data.type == EmitterData.ParticleTypes.LIGHTNING) {
            mode = ConfiguredEmitterParticle.MotionMode.LIGHTNING;
        }

        ConfiguredEmitterParticle particle = new ConfiguredEmitterParticle(level, texture, data.type, spawnPos, velocity, targetPos, data, mode);

        applyColor(data, level, particle);
        applyScale(data, level, particle);

        Minecraft.m_91087_().f_91061_.m_107344_(particle);
    }

    private static void applyColor(EmitterData data, ClientLevel level, ConfiguredEmitterParticle particle) {
        // The random colour is applied first, so a non-negative rgbStart triple overrides it. A
        // negative value among the first three entries keeps the random or default colour.
        if (data.randomColor) {
            particle.setManualColor(level.f_46441_.m_188503_(256) / 255F, level.f_46441_.m_188503_(256) / 255F, level.f_46441_.m_188503_(256) / 255F);
        }

        if (data.rgbStart.length >= 3) {
            int r = data.rgbStart[0];
            int g = data.rgbStart[1];
            int b = data.rgbStart[2];

            if (r >= 0 && g >= 0 && b >= 0) {
                particle.setManualColor(r / 255F, g / 255F, b / 255F);
            }
        }

        // A fourth entry sets the starting alpha, scaled and clamped to 0..1: 128 gives about 0.5
        // and 300 gives 1.
        if (data.rgbStart.length >= 4 && data.rgbStart[3] >= 0) {
            particle.setInitialAlpha(Mth.m_14036_(data.rgbStart[3] / 255f, 0f, 1f));
        }
    }

    private static void applyScale(EmitterData emitter, ClientLevel level, ConfiguredEmitterParticle particle) {
        // A random scale is uniform between 0 and the configured scale.
        if (emitter.randomScale) {
            particle.setScaleAbsolute((float) Math.random() * emitter.scale);
        } else {
            particle.setScaleAbsolute(emitter.scale);
        }
    }

    /**
     * Each component is uniform in [value - spread, value + spread): value 1 with spread 0.5 gives
     * 0.5 up to 1.5. A null spread returns the values unchanged. Both arrays need at least three
     * entries.
     */
    private static Vec3 computeVec3(float[] array, @Nullable float[] spread) {
        if (spread == null) {
            return new Vec3(array[0], array[1], array[2]);
        }

        return new Vec3(
            -spread[0] + array[0] + spread[0] * 2 * Math.random(),
            -spread[1] + array[1] + spread[1] * 2 * Math.random(),
            -spread[2] + array[2] + spread[2] * 2 * Math.random()
        );
    }

    private static Vec3 computeVec3(float[] array, boolean random) {
        if (random) {
            return new Vec3(
                array[0] * Math.random(),
                array[1] * Math.random(),
                array[2] * Math.random()
            );
        }

        return new Vec3(array[0], array[1], array[2]);
    }

}
