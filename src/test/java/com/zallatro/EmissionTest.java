/*
 * Runs particle emitters in a started Game and checks what the client's particle engine holds and
 * what a rendered frame reports. start writes several files into a fresh game directory before the
 * game starts, so the mod reads them while loading: particle type definitions, a PNG with its
 * mcmeta, and an image outside the particles folder. emitter places a block and sets its settings
 * from SNBT on the server block entity. near filters client particles to a box around the block,
 * optionally only those whose age is 1. The emission checks compare game time with each emitter's
 * rate.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.block.entity.ParticleEmitterBlockEntity;
import com.zallatro.client.particle.ConfigParticleTextureManager;
import com.zallatro.client.particle.ResolvedParticleTexture;
import com.zallatro.particle.ConfiguredParticleRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class EmissionTest {
    /**
     * This exact text must still be in the file after startup, so a user's own definition is not
     * replaced by a bundled one.
     */
    private static final String SPARKLE = "{\"textures\":[\"mna:custom\"]}";
    private static Path types;
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestGame.newGameDir();
        Path particles = TestGame.config(dir).resolve("particles");
        types = particles.resolve("types");
        TestGame.write(types.resolve("sparkle.json"), SPARKLE);
        // The first definition has no textures and must not register. The second points outside
        // the textures folder and must not resolve.
        TestGame.write(types.resolve("empty.json"), "{\"textures\":[]}");
        TestGame.write(types.resolve("escape.json"), "{\"textures\":[\"mna:../../outside\"]}");
        // The expected frameCount of 2 for this texture follows from these image sizes.
        TestGame.png(particles.resolve("textures/custom.png"), 16, 32);
        TestGame.write(particles.resolve("textures/custom.png.mcmeta"), "{\"animation\":{\"frametime\":3},\"texture\":{\"blur\":true}}");
        // Sits beside the particles folder, not inside it, as the target of the escape definition.
        TestGame.png(TestGame.config(dir).resolve("outside.png"), 16, 16);
        game = TestGame.start(dir);
    }

    private static BlockPos emitter(int x, int z, String snbt) {
        BlockPos pos = new BlockPos(x, 64, z);
        // The settings are written straight onto the server block entity, without going through
        // the screen.
        game.run("place particle_emitter_block " + x + " 64 " + z);
        ((ParticleEmitterBlockEntity) game.serverLevel().m_7702_(pos)).setDataTag(TagParser.m_129359_(snbt));
        return pos;
    }

    private static List<Particle> near(BlockPos pos, boolean fresh) {
        // The box is centred on the block's middle (x + 0.5, z + 0.5) with a half-width of 4 on x
        // and z. y is not checked.
        return Minecraft.m_91087_().f_91061_.particles().stream().filter(p -> (!fresh || p.age() == 1)
                && Math.abs(p.position().f_82479_ - pos.m_123341_() - 0.5) < 4 && Math.abs(p.position().f_82481_ - pos.m_123343_() - 0.5) < 4).toList();
    }

    private static long time() {
        // Client world game time, which the rate checks compare against.
        return Minecraft.m_91087_().f_91073_.m_46467_();
    }

    @Test // job 13: user particle types and textures are kept, config and resource textures are read with their metadata, config ones confined to their folder
    void configParticleTypesAndTextures() throws Exception {
        assertEquals(SPARKLE, Files.readString(types.resolve("sparkle.json")));
        // air.json was not written by this test, so its presence shows bundled definitions are
        // extracted next to user ones.
        assertTrue(Files.isRegularFile(types.resolve("air.json")));
        assertNull(ConfiguredParticleRegistry.getDefinition("empty"));
        ResolvedParticleTexture custom = ConfigParticleTextureManager.resolveTexture("mna:custom");
        // The frame count comes from the image, while frame time 3 and blur true come from the
        // mcmeta.
        assertEquals(List.of(2, 3, true), List.of(custom.frameCount(), custom.frameTime(), custom.blur()));
        assertNull(ConfigParticleTextureManager.resolveTexture("mna:../../outside"));
        // This texture comes from a resource pack rather than the config folder and carries its
        // own metadata.
        ResolvedParticleTexture spark = ConfigParticleTextureManager.resolveTexture("testpack:spark");
        assertEquals(List.of("testpack:textures/particle/spark.png", 4, 2, false),
                List.of(spark.textureId().toString(), spark.frameCount(), spark.frameTime(), spark.blur()));
    }

    @Test // job 12: emission period, mirrored pairs, and the particles' blend mode and colour when drawn
    void emitsOnRateTicksAndRenders() {
        BlockPos red = emitter(10, 0, "{rate:5,amount:1,type:\"SPARKLE\",rgbStart:[I;255,0,0,255]}");
        for (int i = 0; i < 7; i++) {
            game.run("tick");
            // With rate 5 and amount 1, exactly one fresh particle appears when game time is a
            // multiple of 5, and none on the other ticks.
            assertEquals(time() % 5 == 0 ? 1 : 0, near(red, true).size(), "game time " + time());
        }
        // The expected positions below lie around the centre (-9.5, 0.5): the offset of 1 shows up
        // as z 1.5, and its mirror as z -0.5.
        BlockPos smoke = emitter(-10, 0, "{rate:5,amount:3,mirror:1b,type:\"COZY_SMOKE\",offset:{x:1.0f,y:0.0f,z:0.0f}}");
        do {
            game.run("tick");
        } while (time() % 5 != 0);
        List<Particle> pairs = near(smoke, true);
        // Four fresh particles in total, checked as two at each of the two mirrored positions.
        assertEquals(4, pairs.size());
        assertEquals(2, pairs.stream().filter(p -> p.position().f_82479_ == -9.5 && p.position().f_82481_ == 1.5).count());
        assertEquals(2, pairs.stream().filter(p -> p.position().f_82479_ == -9.5 && p.position().f_82481_ == -0.5).count());

        String frame = game.run("render");
        // The red sparkle uses the custom texture from sparkle.json with additive SRC_ALPHA/ONE
        // blending. rgbStart 255,0,0 shows as colour 1.000 0.000 0.000.
        assertTrue(frame.lines().anyMatch(l -> l.startsWith("ZALLATRO_CONFIG_PARTICLE[zallatro:config_particles/custom|ADDITIVE]")
                && l.contains(" blend=blend SRC_ALPHA/ONE ") && l.contains(" color=1.000 0.000 0.000 ")), frame);
        // Cozy smoke is drawn translucent with ordinary alpha blending instead.
        assertTrue(frame.lines().anyMatch(l -> l.startsWith("ZALLATRO_CONFIG_PARTICLE[zallatro:config_particles/cozy_smoke|TRANSLUCENT]")
                && l.contains(" blend=blend SRC_ALPHA/ONE_MINUS_SRC_ALPHA ")), frame);
    }

    @Test // mirror fix: a mirrored LERP target is reflected about the emitter's centre, not about the world origin
    void mirroredTargetAboutEmitter() {
        BlockPos pos = emitter(100, 0, "{controller:\"LERP\",target:{x:2.0f,y:0.0f,z:0.0f},mirror:1b,amount:2,age:10,rate:40,type:\"GLOW\"}");
        // Stops one tick before a multiple of 40, so the next tick is an emission tick for rate
        // 40.
        while (time() % 40 != 39) {
            game.run("tick");
        }
        // Ten more ticks let the spawned pair travel toward their targets before positions are
        // read.
        game.run("tick 10");
        List<Double> xs = near(pos, false).stream().map(p -> p.position().f_82479_).sorted().toList();
        // The centre x is 100.5. Target x 2 gives 102.5, and its reflection about the centre gives
        // 98.5.
        assertEquals(List.of(98.5, 102.5), xs);
    }
}
