// Stand-in for the recipe viewer's plugin dispatcher: only registerRecipes and the dispatch the mod's mixin rewrites.
package dev.nolij.toomanyrecipeviewers;

import java.util.List;
import java.util.function.Consumer;

public class JEIPlugins {
    public static void registerRecipes(List<Object> plugins, Consumer<Object> registration) {
        dispatch(plugins, registration, true);
    }

    /** Runs action on each plugin, on the calling thread when onMainThread, else on a worker thread (started and joined). */
    static void dispatch(List<Object> plugins, Consumer<Object> action, boolean onMainThread) {
        if (onMainThread) {
            plugins.forEach(action);
            return;
        }
        Thread worker = new Thread(() -> plugins.forEach(action), "JEIPlugins-worker");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
