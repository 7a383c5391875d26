// Stand-in for Minecraft's Item: its properties and description id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public String m_5524_() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        // Slashes in the path stay as they are, where Minecraft turns them into dots.
        return "item." + key.m_135827_() + "." + key.m_135815_();
    }

    public static class Properties {
    }
}
