// Stand-in for Minecraft's Registry type: only a type parameter holder for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
