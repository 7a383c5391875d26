// Stand-in for Minecraft's NBT Tag: the common type of tags put into a CompoundTag.
package net.minecraft.nbt;

public interface Tag {
}
