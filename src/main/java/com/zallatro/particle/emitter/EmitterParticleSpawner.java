/*
 * Forwards emitter spawn requests to the client-side particle spawner, but only when running on
 * the client distribution; on a dedicated server the call does nothing.
 */
package com.zallatro.particle.emitter;

import com.zallatro.client.particle.EmitterParticleSpawnerClient;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class EmitterParticleSpawner {
    private EmitterParticleSpawner() {
    }

    public static void spawn(EmitterData data, Level level, Vec3 origin, Vec3 forward) {
        if (FMLEnvironment.dist.isClient()) {
            ClientBridge.spawn(data, level, origin, forward);
        }
    }

    /**
     * The client spawner is referenced only from this nested class, so the JVM resolves it only
     * when the client branch runs.
     */
    private static final class ClientBridge {
        private static void spawn(EmitterData data, Level level, Vec3 origin, Vec3 forward) {
            EmitterParticleSpawnerClient.spawn(data, level, origin, forward);
        }
    }
}
