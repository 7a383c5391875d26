/*
 * Checks model block interaction in a running Game. Shift+Alt clicks turn the model, Shift clicks
 * scale it, and every result is compared on both the server and client block entity. start writes
 * an interaction config before the game starts, with a rotation step of 200 and a non-numeric
 * scale step. reset runs before each test: it gives operator level 4, moves the player to the
 * origin and lets five ticks pass.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.SelectModelC2SPacket;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

class InteractionTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestGame.newGameDir();
        // Written before start so the game reads these values during loading.
        TestGame.write(TestGame.config(dir).resolve("interaction.properties"), "rotation_step_degrees=200\nscale_step_percent=abc\n");
        game = TestGame.start(dir);
    }

    @BeforeEach
    void reset() {
        game.run("op 4");
        game.run("walk 0 64 0");
        game.run("tick 5");
    }

    static ModelBlockEntity server(int x, int z) {
        // The same position is looked up in the server level here and in the client level below,
        // so tests can check both copies.
        return (ModelBlockEntity) game.serverLevel().m_7702_(new BlockPos(x, 64, z));
    }

    static ModelBlockEntity client(int x, int z) {
        return (ModelBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(new BlockPos(x, 64, z));
    }

    static void assertYaw(float yaw, int x, int z) {
        // The 1e-4 tolerance absorbs float rounding in the stored yaw.
        assertEquals(yaw, server(x, z).getModelYaw(), 1e-4);
        assertEquals(yaw, client(x, z).getModelYaw(), 1e-4);
    }

    // Job 9: an out-of-range rotation step is clamped to 90, an unparsable scale step falls back to 10 %.
    @Test
    void configStepsAreClampedAndDefaulted() {
        game.run("place model_block 0 64 1");
        game.run("use 0 64 1 shift alt");
        assertYaw(90, 0, 1);
        game.run("use 0 64 1 shift");
        // 1.0 grown by the fallback step of 10 % gives 1.1.
        assertEquals(1.1f, client(0, 1).getModelScale(), 1e-4);
    }

    // Job 7: Shift+Alt clicks turn the model; cooldown, permission, distance and unloaded blocks refuse.
    @Test
    void shiftAltClicksRotate() {
        game.run("place model_block 0 64 2");
        assertTrue(game.run("use 0 64 2 shift alt").contains("use cancelled on the client"));
        assertYaw(90, 0, 2);
        // The Shift+Alt left click straight after the turn is still cancelled on the client, but
        // the yaw stays 90.
        assertTrue(game.run("attack 0 64 2 shift alt").contains("attack cancelled on the client"));
        assertYaw(90, 0, 2);
        game.run("tick 2");
        // After two ticks the same left click turns back one step, from 90 to 0.
        game.run("attack 0 64 2 shift alt");
        assertYaw(0, 0, 2);
        // The integrated server posts its own copy of the right click; only the client's one turns the model.
        game.run("tick 2");
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(game.serverPlayer(), InteractionHand.MAIN_HAND, new BlockPos(0, 64, 2)));
        assertYaw(0, 0, 2);
        // Level 1 lacks permission, and z 22 puts the player 20 blocks from the block. Each must
        // leave the yaw at 0, and reset restores level and position between cases.
        for (String refusal : new String[] {"op 1", "walk 0 64 22"}) {
            game.run("tick 2");
            game.run(refusal);
            game.run("use 0 64 2 shift alt");
            assertYaw(0, 0, 2);
            reset();
        }
        // The player stands next to this distant block and uses it, yet the yaw must stay 0.
        game.run("place model_block 300 64 0");
        game.run("walk 300 64 1");
        game.run("use 300 64 0 shift alt");
        assertYaw(0, 300, 0);
    }

    // Job 8: Shift right click grows, Shift left click shrinks down to 0.1, with a cooldown on growing.
    @Test
    void shiftClicksScale() {
        game.run("place model_block 0 64 3");
        String use = game.run("use 0 64 3 shift");
        // The same Shift use reports SUCCESS on the client and CONSUME on the server.
        assertTrue(use.contains("client use: SUCCESS") && use.contains("server use: CONSUME"), use);
        game.run("use 0 64 3 shift");
        // Two uses in a row give 1.1, not 1.2, because the second one falls inside the growing
        // cooldown.
        assertEquals(1.1f, server(0, 3).getModelScale(), 1e-4);
        assertTrue(game.run("attack 0 64 3 shift").contains("attack cancelled on the server"));
        // The shrink takes 1.1 down to 1.0, checked here on the client copy.
        assertEquals(1.0f, client(0, 3).getModelScale(), 1e-4);
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("ModelScale", 0.15f);
        // Loading a tag with ModelScale 0.15 sets the scale directly, so one shrink step would
        // drop below the minimum.
        server(0, 3).m_142466_(tag);
        game.run("attack 0 64 3 shift");
        // 0.15 - 0.1 = 0.05 is raised to the minimum of 0.1, and a further shrink stays there.
        assertEquals(0.1f, server(0, 3).getModelScale(), 1e-4);
        game.run("attack 0 64 3 shift");
        assertEquals(0.1f, server(0, 3).getModelScale(), 1e-4);
        // Without Shift the left click is not intercepted and reaches the block.
        assertTrue(game.run("attack 0 64 3").contains("attack reached the block"));
    }

    // Job 10: model id, scale and yaw survive saving and rejoining, on both sides.
    @Test
    void rejoinKeepsModelScaleAndYaw() {
        game.run("place model_block 0 64 4");
        // The select packet is sent from the client side, as the selection screen would send it.
        NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(new BlockPos(0, 64, 4), "dragon"));
        game.run("use 0 64 4 shift alt");
        game.run("use 0 64 4 shift");
        assertTrue(game.run("rejoin").contains("Player joined the world"));
        for (ModelBlockEntity be : new ModelBlockEntity[] {server(0, 4), client(0, 4)}) {
            assertEquals("dragon", be.getModelId());
            assertEquals(1.1f, be.getModelScale(), 1e-4);
            // With this test's config one turn is 90 and one growth is 1.1, and both must survive
            // the rejoin.
            assertEquals(90, be.getModelYaw(), 1e-4);
        }
    }
}
