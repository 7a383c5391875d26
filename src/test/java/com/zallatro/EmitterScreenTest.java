/*
 * Drives the particle emitter settings screen through Game commands. It compares the server block
 * entity's settings, as toTag text, with expected EmitterData. custom changes 14 of the 20 fields
 * from their defaults, so a save or transfer that dropped or mixed up a field would show. Each
 * test places its emitter at its own position, so tests sharing the one game do not disturb each
 * other.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.block.entity.ParticleEmitterBlockEntity;
import com.zallatro.particle.emitter.EmitterData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class EmitterScreenTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start(TestGame.newGameDir());
    }

    private static ParticleEmitterBlockEntity server(BlockPos pos) {
        return (ParticleEmitterBlockEntity) game.serverLevel().m_7702_(pos);
    }

    private static String data(BlockPos pos) {
        // Comparing toTag strings checks every field at once.
        return server(pos).getData().toTag().toString();
    }

    private static EmitterData custom() {
        EmitterData d = new EmitterData();
        d.enabled = false;
        d.amount = 4;
        d.rate = 11;
        d.age = 17;
        d.rgbStart = new int[]{10, 20, 30, 40};
        d.velocity = new float[]{0.25f, -0.5f, 0.125f};
        d.offset = new float[]{1.5f, 0.3f, -2f};
        d.target = new float[]{3f, 0.7f, -1f};
        d.scale = 0.1f;
        d.type = EmitterData.ParticleTypes.HEART;
        d.controller = EmitterData.ParticleControllerTypes.ORBIT;
        // The chained assignment sets all three flags to true.
        d.mirror = d.randomColor = d.collision = true;
        return d;
    }

    @Test // job 11: the screen opens with the block's settings and each control sends the whole settings to the server
    void screenEditsServerSettings() {
        BlockPos pos = new BlockPos(1, 64, 1);
        game.run("place particle_emitter_block 1 64 1");
        // Only rate is given, so every other field keeps its default.
        server(pos).setDataTag(TagParser.m_129359_("{rate:9}"));
        assertTrue(game.run("use 1 64 1").contains("screen opened: Particle Emitter"));
        // The slider shows 9, the server's value, which proves the screen opened from the block's
        // data.
        assertTrue(game.run("screen").contains("[slider] Rate: 9\n"));

        game.run("slide Amount 7");
        EmitterData expected = new EmitterData();
        expected.rate = 9;
        // The expected data is defaults plus both changes. The slider must therefore send the
        // whole settings and keep rate 9, not only the amount.
        expected.amount = 7;
        assertEquals(expected.toTag().toString(), data(pos));

        game.run("click Enabled");
        assertFalse(server(pos).getData().enabled);
        String screen = game.run("screen");
        // With the emitter switched off, the other controls are shown as inactive.
        assertTrue(screen.contains("[slider] Amount: 7 (inactive)\n") && screen.contains("[button] Mirror: No (inactive)\n"), screen);
        assertTrue(screen.contains("[button] Enabled: No\n") && screen.contains("[button] Type: SPARKLE\n"), screen);

        game.run("click Type");
        // One click moves SPARKLE to the next constant, TRAIL.
        assertEquals(EmitterData.ParticleTypes.TRAIL, server(pos).getData().type);
    }

    @Test // SNBT box: invalid text or type name is refused with a red label; Copy, Paste and Apply carry the settings whole
    void snbtBoxRules() {
        BlockPos pos = new BlockPos(2, 64, -2);
        game.run("place particle_emitter_block 2 64 -2");
        game.run("use 2 64 -2");
        String before = data(pos);
        game.run("click Copy");
        assertEquals("clipboard: " + before + "\n", game.run("clipboard"));

        // Unparsable text, and valid text naming an unknown type that valueOf rejects, must both
        // leave the server data unchanged.
        for (String bad : new String[]{"{bad", "{type:\"NOPE\"}"}) {
            game.run("type " + bad);
            game.run("key enter");
            assertTrue(game.run("screen").contains("text: Settings (invalid SNBT!) #ff4444\n"), bad);
            assertEquals(before, data(pos), bad);
        }

        String snbt = custom().toTag().toString();
        // custom round-trips through SNBT text and fromTag unchanged, so the paste check below can
        // compare strings.
        assertEquals(snbt, EmitterData.fromTag(TagParser.m_129359_(snbt)).toTag().toString());
        game.run("clipboard " + snbt);
        game.run("click Paste");
        game.run("click Apply");
        assertEquals(snbt, data(pos));
    }

    @Test // job 10: emitter settings survive saving and rejoining, on both sides
    void settingsSurviveRejoin() {
        BlockPos pos = new BlockPos(-3, 64, 3);
        game.run("place particle_emitter_block -3 64 3");
        String snbt = custom().toTag().toString();
        server(pos).setDataTag(custom().toTag());
        assertTrue(game.run("rejoin").contains("Player joined the world"));
        assertEquals(snbt, data(pos));
        // Read from the client level after rejoin, which shows the settings reached the client
        // copy as well.
        ParticleEmitterBlockEntity client = (ParticleEmitterBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(pos);
        assertEquals(snbt, client.getData().toTag().toString());
    }
}
