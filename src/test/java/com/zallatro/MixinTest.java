/*
 * Checks two behaviours in a running Game: which looked-at blocks get the block info overlay, and
 * on which thread recipe viewer plugins register.
 */
package com.zallatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class MixinTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start(TestGame.newGameDir());
    }

    // Job 15: Jade's overlay is hidden on the mod's two blocks, shown on others.
    @Test
    void jadeHidesOnlyOurBlocks() {
        game.run("place model_block 0 64 1");
        game.run("place particle_emitter_block 0 64 2");
        game.run("place minecraft:stone 0 64 3");
        // Indexed by z - 1: the two mod blocks are at z 1 and 2, and stone is at z 3.
        String[] expected = {"hidden", "hidden", "shown"};
        for (int z = 1; z <= 3; z++) {
            game.run("look 0 64 " + z);
            assertEquals("jade overlay: " + expected[z - 1], game.run("jade").trim());
        }
    }

    // Job 16: the recipe viewer's plugins register recipes on a worker thread.
    @Test
    void jeiRegistersOnWorkerThread() {
        String out = game.run("jei");
        assertTrue(out.contains("minecraft registered recipes on worker thread") && out.contains("zallatro registered"), out);
        // No plugin may report registering on the main thread.
        assertFalse(out.contains("main thread"), out);
    }
}
