// Stand-in for Forge's ForgeRegistries: the registries ZallaTro uses, vanilla entries included.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry.Simple<>("block");
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry.Simple<>("item");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new IForgeRegistry.Simple<>("block_entity_type");
    /** Vanilla's creative tab registry, which Forge also fills from deferred registers. */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = new IForgeRegistry.Simple<>("creative_mode_tab");
    /** In the order the game fires registration. */
    public static final List<IForgeRegistry<?>> ALL = List.of(BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, CREATIVE_MODE_TABS);

    static {
        BLOCKS.register(new ResourceLocation("air"), Blocks.f_50016_);
        BLOCKS.register(new ResourceLocation("stone"), Blocks.f_50069_);
        BLOCKS.register(new ResourceLocation("dirt"), Blocks.f_50493_);
    }

    private ForgeRegistries() {
    }
}
