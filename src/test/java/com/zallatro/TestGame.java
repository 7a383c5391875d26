package com.zallatro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import standin.Game;

/**
 * Starts the stand-in game on a temporary game directory and writes the files a test needs there.
 */
public final class TestGame {
    /** Output the game printed while starting, for the test that checks it. */
    public static final ByteArrayOutputStream STARTUP = new ByteArrayOutputStream();

    private TestGame() {
    }

    public static Path newGameDir() throws IOException {
        return Files.createTempDirectory("zallatro-game");
    }

    public static Game start(Path gameDir) throws Exception {
        return Game.start(gameDir, false, new PrintStream(STARTUP, true));
    }

    public static Path config(Path gameDir) {
        return gameDir.resolve("config").resolve("zallatro");
    }

    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** A PNG of the given size, its rows filled with alternating colours so that animation frames differ. */
    public static void png(Path file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (y / width) % 2 == 0 ? 0xFFFF0000 : 0xFF0000FF);
            }
        }
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /** A model folder with one cube of the given size in pixels, centred on x and z, standing on y 0. */
    public static void model(Path gameDir, String name, int w, int h, int d) throws IOException {
        Path folder = config(gameDir).resolve(name);
        write(folder.resolve("model.json"), "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":"
                + "{\"identifier\":\"geometry." + name + "\",\"texture_width\":16,\"texture_height\":16},\"bones\":[{\"name\":\"root\","
                + "\"pivot\":[0,0,0],\"cubes\":[{\"origin\":[" + (-w / 2) + ",0," + (-d / 2) + "],\"size\":[" + w + "," + h + "," + d
                + "],\"uv\":[0,0]}]}]}]}");
        png(folder.resolve("texture.png"), 16, 16);
    }
}
