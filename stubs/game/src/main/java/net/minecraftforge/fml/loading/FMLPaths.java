// Stand-in for Forge's FMLPaths: the config folder of the game directory, which the game sets.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public static Path gameDir = Path.of("run");

    public Path get() {
        return gameDir.toAbsolutePath().resolve("config").normalize();
    }
}
