/*
 * Tests what the render command logs for model blocks, using a temporary game directory with four
 * model folders: glow (a cube with a glowmask), plain (a cube with a two-animation file), Plain
 * (same name, other case), and anim (a cube with an animated texture). The game is started once
 * and shared, so blocks placed in one test are still in the world for the others. place puts a
 * block down by command and, when given a model id, sends the selection packet for it. Each test
 * uses its own x positions so its blocks can be told apart in the output.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.SelectModelC2SPacket;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import standin.Game;

class ModelRenderTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestGame.newGameDir(), c = TestGame.config(dir);
        // A 16 by 8 by 4 pixel cube; renderPasses scales and turns it, and works out its expected
        // bounds.
        TestGame.model(dir, "glow", 16, 8, 4);
        // A glowmask.png beside the texture is what gives this model its second, eyes pass.
        TestGame.png(c.resolve("glow/glowmask.png"), 16, 16);
        TestGame.model(dir, "plain", 4, 4, 4);
        // Two looping animations and no idle, so firstAnimationWithoutIdle expects walk, the first
        // in the file.
        TestGame.write(c.resolve("plain/animation.json"), "{\"format_version\":\"1.8.0\",\"animations\":{\"walk\":{\"loop\":true,\"bones\":{}},\"run\":{\"loop\":true,\"bones\":{}}}}");
        // Given a 12-pixel cube so its bounds tell it apart from the 4-pixel plain one.
        TestGame.model(dir, "Plain", 12, 12, 12);
        TestGame.model(dir, "anim", 4, 4, 4);
        // 32 rows at width 16: png colours rows 0–15 red and 16–31 blue, so the strip holds two
        // different 16 by 16 frames.
        TestGame.png(c.resolve("anim/texture.png"), 16, 32);
        TestGame.write(c.resolve("anim/texture.png.mcmeta"), "{\"animation\":{\"frametime\":3}}");
        game = TestGame.start(dir);
    }

    /**
     * Block at (x, 64, 0); with a null model no selection packet is sent and the block stays
     * without a model.
     */
    static BlockPos place(int x, String model) {
        BlockPos pos = new BlockPos(x, 64, 0);
        game.run("place model_block " + x + " 64 0");
        if (model != null) {
            NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(pos, model));
        }
        return pos;
    }

    @Test // job 5: scale and yaw about the block centre, glow pass only with a glowmask, nothing without a model
    void renderPasses() {
        // The server-side block entity of the glow block gets its scale and yaw set directly,
        // without a packet.
        ModelBlockEntity be = (ModelBlockEntity) game.serverLevel().m_7702_(place(1, "glow"));
        be.adjustModelScale(1.0f);
        be.setModelYaw(90);
        place(2, "plain");
        place(3, null);
        place(6, "Plain");
        String[] lines = game.run("render").split("\n");
        // At the default scale 16 pixels make one block (plain's 4-pixel cube spans 0.25), so
        // these bounds mean a final scale of 2 for glow: 16, 8 and 4 pixels become 2, 1 and 0.5
        // blocks. Yaw 90 swaps x and z: 0.5 wide about x 1.5 gives 1.25..1.75, and 2 deep about z
        // 0.5 gives -0.5..1.5. 24 vertices are one cube's 6 faces of 4.
        String geo = "vertices=24 bounds=[1.250 64.000 -0.500 .. 1.750 65.000 1.500]";
        assertEquals(1, Arrays.stream(lines).filter(l -> l.startsWith("entity_translucent[zallatro:textures/runtime/glow/texture.png]") && l.contains(geo)).count(), String.join("\n", lines));
        assertEquals(1, Arrays.stream(lines).filter(l -> l.startsWith("eyes[zallatro:textures/runtime/glow/texture_glowmask.png]") && l.contains(geo)).count(), String.join("\n", lines));
        // Only glow has a glowmask, so a second eyes line would mean another model got a glow
        // pass.
        assertEquals(1, Arrays.stream(lines).filter(l -> l.startsWith("eyes")).count());
        assertTrue(Arrays.stream(lines).anyMatch(l -> l.contains("runtime/plain/texture.png")));
        // "Plain" and "plain" differ only in case; each block draws its own model.
        assertTrue(Arrays.stream(lines).anyMatch(l -> l.contains("bounds=[2.375 64.000 0.375 .. 2.625 64.250 0.625]")), String.join("\n", lines));
        // 12 pixels span 0.75 blocks about x 6.5 and z 0.5.
        assertTrue(Arrays.stream(lines).anyMatch(l -> l.contains("bounds=[6.125 64.000 0.125 .. 6.875 64.750 0.875]")), String.join("\n", lines));
        // The block at x 3 has no model: no model_block.png texture and no geometry starting at x
        // 3 may be drawn.
        assertTrue(Arrays.stream(lines).noneMatch(l -> l.contains("model_block.png") || l.contains("bounds=[3.")));
    }

    @Test // job 5: "idle" or else the first animation of the file loops
    void firstAnimationWithoutIdle() {
        BlockPos pos = place(4, "plain");
        game.run("render");
        // Taken from the client level, not the server one, after one render.
        GeoAnimatable be = (GeoAnimatable) Minecraft.m_91087_().f_91073_.m_7702_(pos);
        var controller = be.getAnimatableInstanceCache().getManager().getAnimationControllers().get(0);
        // animation.json lists walk, then run, and has no idle.
        assertEquals("walk", controller.getCurrentAnimationName());
        assertNotNull(controller.getCurrentAnimation());
    }

    @Test // job 5: animated texture advances after frametime ticks
    void animatedTexture() {
        place(5, "anim");
        game.run("render");
        DynamicTexture texture = (DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(new ResourceLocation("zallatro:textures/runtime/anim/texture.png"));
        // The colour uploaded before any tick, kept for comparison.
        int before = texture.uploadedPixel(0, 0);
        // Two ticks are fewer than frametime 3, so no new frame is uploaded.
        game.run("tick 2");
        assertEquals(0, texture.uploads());
        // The third tick reaches frametime 3: exactly one upload, and pixel (0, 0) now comes from
        // the other frame.
        game.run("tick");
        assertEquals(1, texture.uploads());
        assertNotEquals(before, texture.uploadedPixel(0, 0));
    }
}
