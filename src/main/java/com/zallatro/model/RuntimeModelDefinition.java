/*
 * Immutable record of one runtime model: its id, directory and source files, where texture meta,
 * animation and glowmask may be null, plus the resource locations its parts are cached under.
 */
package com.zallatro.model;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record RuntimeModelDefinition(
        String id,
        Path directory,
        Path modelFile,
        Path textureFile,
        @Nullable Path textureMetaFile,
        @Nullable Path animationFile,
        @Nullable Path glowmaskFile,
        ResourceLocation modelResource,
        ResourceLocation textureResource,
        ResourceLocation animationResource,
        ResourceLocation glowmaskResource) {
}
