// Stand-in for Minecraft's ItemStack: one item and its shown name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class ItemStack {
    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item.m_5456_();
    }

    public Component m_41786_() {
        return Component.m_237115_(item.m_5524_());
    }
}
