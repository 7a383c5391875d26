/*
 * Tests how model folders are found and chosen: the sorted id list at start, the selection screen
 * with its buttons and paging, the server's refusal of bad selection packets, the reload of a
 * changed model.json, and the rescan on rejoin. All tests share one game, started on a temporary
 * directory holding beta, Alpha and Delta, plus gamma, which has only an empty model.json. Some
 * tests add folders to that directory (m0–m7, later), so a folder list read after them can include
 * those. startIds is taken right after start so that scanRules is not affected by them.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.model.RuntimeModelRegistry;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.SelectModelC2SPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class ModelSelectionTest {
    static Path dir;
    static Game game;
    static List<String> startIds;

    @BeforeAll
    static void start() throws Exception {
        dir = TestGame.newGameDir();
        TestGame.model(dir, "beta", 4, 4, 4);
        TestGame.model(dir, "Alpha", 4, 4, 4);
        TestGame.model(dir, "Delta", 4, 4, 4);
        // gamma holds only an empty model.json and no texture; scanRules expects it to be left
        // out.
        TestGame.write(TestGame.config(dir).resolve("gamma/model.json"), "{}");
        game = TestGame.start(dir);
        startIds = RuntimeModelRegistry.getModelIds();
    }

    /**
     * Reads the model id from the server or the client copy of the block entity, so a test can
     * check that both sides agree.
     */
    static String model(BlockPos pos, boolean server) {
        return ((ModelBlockEntity) (server ? game.serverLevel() : Minecraft.m_91087_().f_91073_).m_7702_(pos)).getModelId();
    }

    @Test // job 2: folder rules, sort order, no default extraction when models exist
    void scanRules() {
        // Sorted without regard to case: a plain code-point sort would put Delta before beta.
        assertEquals(List.of("Alpha", "beta", "Delta"), startIds);
        // Models exist, so no default dragon folder may be written into the config directory.
        assertFalse(Files.exists(TestGame.config(dir).resolve("dragon")));
    }

    @Test // jobs 3+4: the screen lists the models, a click sets the model on both sides
    void selectThroughScreen() {
        game.run("place model_block 1 64 0");
        // use opens the screen; screen prints its title and widgets.
        String out = game.run("use 1 64 0") + game.run("screen");
        for (String s : List.of("screen opened: Select Model", "[button] Alpha", "[button] beta", "[button] < Prev", "[button] Next >", "[button] Close")) {
            assertTrue(out.contains(s), out);
        }
        game.run("click beta");
        BlockPos pos = new BlockPos(1, 64, 0);
        assertEquals("beta", model(pos, true));
        assertEquals("beta", model(pos, false));
        // When the screen is reopened, the current model's button is marked with "> ".
        game.run("use 1 64 0");
        assertTrue(game.run("screen").contains("[button] > beta"));
    }

    @Test // job 4: unknown id, low permission and distance are refused
    void refusals() {
        BlockPos pos = new BlockPos(2, 64, 0);
        game.run("place model_block 2 64 0");
        // Accepted, so the block holds beta; each later packet would change it unless refused.
        NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(pos, "beta"));
        NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(pos, "nope"));
        // Permission level 1 is expected to be too low; level 4 is restored before the next
        // packet.
        game.run("op 1");
        NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(pos, "Alpha"));
        game.run("op 4");
        // From x 20 the block at x 2 is 18 blocks away, too far to accept.
        game.run("walk 20 64 0");
        NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(pos, "Alpha"));
        game.run("walk 0 64 0");
        // Still beta on both sides shows that all three packets after the first were refused.
        assertEquals("beta", model(pos, true));
        assertEquals("beta", model(pos, false));
    }

    @Test // paging rule: rows from the screen height, Next/Prev stay in range
    void paging() throws Exception {
        // Added after start; the screen is expected to list them without a restart, giving 11
        // models, or 12 if later is already scanned.
        for (int i = 0; i < 8; i++) {
            TestGame.model(dir, "m" + i, 4, 4, 4);
        }
        game.run("place model_block 3 64 0");
        game.run("use 3 64 0");
        String page1 = game.run("screen");
        assertTrue(page1.contains("Page 1 / 2"), page1);
        // Nine buttons: taking away Prev, Next and Close leaves six model rows at the 240-pixel
        // screen height, so 11 or 12 models fill two pages.
        assertEquals(9, page1.split("\\[button]").length - 1, page1);
        game.run("click Next");
        assertTrue(game.run("screen").contains("Page 2 / 2"));
        // Next on the last page leaves it at page 2.
        game.run("click Next");
        assertTrue(game.run("screen").contains("Page 2 / 2"));
        game.run("click < Prev");
        assertTrue(game.run("screen").contains("Page 1 / 2"));
        game.run("close");
    }

    @Test // job 6: a changed model.json is reloaded when the screen opens again
    void hotReload() throws Exception {
        game.run("place model_block 4 64 0");
        game.run("use 4 64 0");
        game.run("click Alpha");
        assertTrue(game.run("render").contains("runtime/_0041lpha/texture.png blend=none vertices=24"));
        Path file = TestGame.config(dir).resolve("Alpha/model.json");
        String json = Files.readString(file);
        // Adds a second 2 by 2 by 2 cube after the first one in the same bone.
        TestGame.write(file, json.replace("\"uv\":[0,0]}", "\"uv\":[0,0]},{\"origin\":[0,4,0],\"size\":[2,2,2],\"uv\":[0,0]}"));
        // Ten seconds ahead, so the file reads as newer than the loaded copy even if the write
        // fell within the file system's timestamp resolution.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        // Opening the screen is what triggers the reload; it is closed again without picking a
        // model.
        game.run("use 4 64 0");
        game.run("close");
        // 48 vertices: two cubes of 24.
        assertTrue(game.run("render").contains("runtime/_0041lpha/texture.png blend=none vertices=48"));
    }

    @Test // job 14: a folder added after start is found on login
    void rescanOnRejoin() throws Exception {
        TestGame.model(dir, "later", 4, 4, 4);
        // The rejoin must log the player joining, and the scan on login must then find the new
        // folder.
        assertTrue(game.run("rejoin").contains("Player joined the world"));
        assertTrue(RuntimeModelRegistry.getModelIds().contains("later"));
    }
}
