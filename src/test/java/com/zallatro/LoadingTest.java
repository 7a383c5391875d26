/*
 * Checks that the mod loads with and without a client. The client test starts a game in a fresh
 * directory. It then checks the startup output, registry entries, the renderer and render-layer
 * registrations, and the files extracted into the config folder. The server test launches a
 * separate JVM running Game with --server on the same class path. It feeds commands through
 * standard input and reads the combined output from a log file, so it can show that client setup
 * never ran.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.model.RuntimeModelRegistry;
import com.zallatro.particle.ConfiguredParticleRegistry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * Job 1 (mod loading, client and dedicated server), with the defaults a fresh game directory gets (jobs 2, 9, 13).
 */
class LoadingTest {

    @Test
    void clientLoadsRegistersAndExtractsDefaults() throws Exception {
        Path dir = TestGame.newGameDir();
        TestGame.start(dir);
        // STARTUP is read as UTF-8 text for the log checks below.
        String startup = TestGame.STARTUP.toString(StandardCharsets.UTF_8);

        assertTrue(startup.contains("creative tab ZallaTro: Model Block, Particle Emitter"), startup);
        assertTrue(startup.contains("integrated server started") && startup.contains("Player joined the world"), startup);
        // assertSame shows the registry returns the very object held by the mod's holder, not an
        // equal copy.
        assertSame(ZallaTro.MODEL_BLOCK.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("zallatro:model_block")));
        assertSame(ZallaTro.PARTICLE_EMITTER_BLOCK_ITEM.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("zallatro:particle_emitter_block")));
        assertSame(ZallaTro.MODEL_BLOCK_ENTITY.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation("zallatro:model_block")));
        // The model block entity has a renderer provider registered, and the emitter block has a
        // render layer entry.
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(ZallaTro.MODEL_BLOCK_ENTITY.get()));
        assertTrue(ItemBlockRenderTypes.LAYERS.containsKey(ZallaTro.PARTICLE_EMITTER_BLOCK.get()));

        Path config = TestGame.config(dir);
        // A fresh directory gets exactly one bundled model, dragon, with all four of its files.
        assertEquals(List.of("dragon"), RuntimeModelRegistry.getModelIds());
        for (String file : List.of("model.json", "texture.png", "animation.json", "glowmask.png")) {
            assertTrue(Files.isRegularFile(config.resolve("dragon").resolve(file)), file);
        }
        // 21 is the number of ParticleTypes constants, one bundled definition each.
        assertEquals(21, ConfiguredParticleRegistry.getDefinitions().size());
        assertEquals(List.of("mna:lightning"), ConfiguredParticleRegistry.getDefinition("lightning").textures());
        assertTrue(Files.isRegularFile(config.resolve("particles/textures/lightning.png")));
        // The interaction config is written with its default rotation step of 15.0.
        assertTrue(Files.readString(config.resolve("interaction.properties")).contains("rotation_step_degrees=15.0"));
    }

    @Test
    void dedicatedServerSkipsClientSetup() throws Exception {
        Path dir = TestGame.newGameDir();
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Game", "--server", "--gameDir", dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // Using a block at the origin must log that there is no client, and quit ends the process
        // so waitFor can return.
        server.getOutputStream().write("use 0 64 0\nquit\n".getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().close();
        // waitFor returns false if the server is still running after 60 seconds.
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        String log = Files.readString(dir.resolve("log.txt"));

        assertEquals(0, server.exitValue(), log);
        assertTrue(log.contains("HELLO from server starting") && log.contains("dedicated server started"), log);
        assertTrue(log.contains("no client on a dedicated server"), log);
        // The server-start hook ran, but the client setup hook did not.
        assertFalse(log.contains("HELLO FROM CLIENT SETUP"), log);
        // Default files are extracted on a dedicated server too.
        assertTrue(Files.isRegularFile(dir.resolve("config/zallatro/dragon/model.json")), log);
    }
}
