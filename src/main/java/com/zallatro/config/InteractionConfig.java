/*
 * Reads two interaction settings, a rotation step in degrees and a scale step in percent, from
 * interaction.properties in a zallatro folder of the Forge config directory, and writes a file
 * with the defaults first if none exists. load() parses and clamps both values into static fields,
 * and the getters only read those fields. Until load() runs, or after it fails, the getters return
 * the defaults of 15 degrees and 10 percent.
 */
package com.zallatro.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class InteractionConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "interaction.properties";
    private static final float DEFAULT_ROTATION_STEP_DEGREES = 15.0f;
    private static final float DEFAULT_SCALE_STEP_PERCENT = 10.0f;

    private static float rotationStepDegrees = DEFAULT_ROTATION_STEP_DEGREES;
    private static float scaleStepPercent = DEFAULT_SCALE_STEP_PERCENT;

    private InteractionConfig() {
    }

    public static void load() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("zallatro");
        Path file = dir.resolve(FILE_NAME);

        try {
            Files.createDirectories(dir);
            if (!Files.exists(file)) {
                writeDefaultConfig(file);
            }

            Properties properties = new Properties();
            try (InputStream stream = Files.newInputStream(file)) {
                properties.load(stream);
            }

            // Missing or non-numeric values fall back to the default before clamping. For example,
            // 200 becomes 90, '0.5' becomes 1 and 'abc' gives 15.
            rotationStepDegrees = clamp(readFloat(properties, "rotation_step_degrees", DEFAULT_ROTATION_STEP_DEGREES), 1f, 90f);
            scaleStepPercent = clamp(readFloat(properties, "scale_step_percent", DEFAULT_SCALE_STEP_PERCENT), 1f, 100f);
        } catch (IOException exception) {
            // Any I/O failure in creating the folder, writing or reading the file resets both
            // fields, even when an earlier load had set other values.
            LOGGER.error("[ZallaTro] Failed to load interaction config, using defaults", exception);
            rotationStepDegrees = DEFAULT_ROTATION_STEP_DEGREES;
            scaleStepPercent = DEFAULT_SCALE_STEP_PERCENT;
        }
    }

    public static float getRotationStepDegrees() {
        return rotationStepDegrees;
    }

    /**
     * Returns a fraction rather than a percent, so 10 percent gives 0.1.
     */
    public static float getScaleStepValue() {
        return scaleStepPercent / 100.0f;
    }

    private static void writeDefaultConfig(Path file) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("rotation_step_degrees", String.valueOf(DEFAULT_ROTATION_STEP_DEGREES));
        properties.setProperty("scale_step_percent", String.valueOf(DEFAULT_SCALE_STEP_PERCENT));
        // The explanatory text is saved as an ordinary key, which load() never reads.
        properties.setProperty("comment", "rotation_step_degrees: step for Shift+Alt rotation, scale_step_percent: Shift-only scale change in percent");

        try (OutputStream stream = Files.newOutputStream(file)) {
            properties.store(stream, "ZallaTro interaction config");
        }
    }

    /**
     * Whitespace around the value is trimmed, and an absent key or unparseable text returns the
     * fallback.
     */
    private static float readFloat(Properties properties, String key, float fallback) {
        String value = properties.getProperty(key);
        if (value == null) {
            return fallback;
        }

        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
