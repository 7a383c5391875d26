// Stand-in for Minecraft's ServerLevel: sends block entity updates to the client copy.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Where block entity update packets go: the client's connection, when there is a client. */
    public Consumer<ClientboundBlockEntityDataPacket> updates = packet -> { };

    public ServerLevel() {
        super(false);
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = m_7702_(pos);
        Packet<?> packet = blockEntity == null ? null : blockEntity.m_58483_();
        if (packet instanceof ClientboundBlockEntityDataPacket data) {
            updates.accept(data);
        }
    }
}
