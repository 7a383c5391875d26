// Stand-in for Minecraft's BlockEntity (with Forge's sync hooks): position, level, save/load and update tags.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockEntity {
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private final BlockEntityType<?> type;
    private final BlockState blockState;
    /** Host-only: how often setChanged ran. */
    public int changes;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    public void m_6596_() {
        // Only counts the call, where Minecraft's setChanged also marks the chunk for saving and
        // updates the comparators next to the block.
        changes++;
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public void m_142466_(CompoundTag tag) {
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** The saved form: id, position and the block entity's own data. */
    public CompoundTag m_187481_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type)));
        tag.m_128405_("x", f_58858_.x());
        tag.m_128405_("y", f_58858_.y());
        tag.m_128405_("z", f_58858_.z());
        m_183515_(tag);
        return tag;
    }
}
