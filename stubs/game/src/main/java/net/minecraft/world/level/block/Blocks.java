// Stand-in for Minecraft's Blocks: the few vanilla blocks the game and ZallaTro use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50069_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50493_ = new Block(BlockBehaviour.Properties.m_284310_());

    private Blocks() {
    }
}
