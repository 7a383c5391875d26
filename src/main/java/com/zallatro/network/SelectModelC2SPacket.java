/*
 * Carries the player's chosen model id for a block and, on the server thread, stores it on the
 * model block entity. The request passes the same sender, m_20310_(2), m_46805_ and 8-block
 * m_123314_ checks as the other block packets, but it has no cooldown.
 */
package com.zallatro.network;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.model.RuntimeModelRegistry;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SelectModelC2SPacket(BlockPos blockPos, String modelId) {

    private static final int MAX_MODEL_ID_LENGTH = 128;
    private static final double MAX_INTERACTION_DISTANCE = 8.0D;

    public static void encode(SelectModelC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130070_(packet.modelId);
    }

    public static SelectModelC2SPacket decode(FriendlyByteBuf buffer) {
        // decode bounds the id by MAX_MODEL_ID_LENGTH, which is 128, while encode writes the id
        // without that argument.
        return new SelectModelC2SPacket(buffer.m_130135_(), buffer.m_130136_(MAX_MODEL_ID_LENGTH));
    }

    public static void handle(SelectModelC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_20310_(2)) {
                return;
            }

            if (!player.m_9236_().m_46805_(packet.blockPos())
                    || !player.m_20183_().m_123314_(packet.blockPos(), MAX_INTERACTION_DISTANCE)) {
                return;
            }

            // Rescanning first lets a folder added on the server since the last scan be chosen at
            // once. The id must then match a current key exactly, and an unknown id is dropped
            // before the block entity is touched.
            RuntimeModelRegistry.rescan();
            String selectedModelId = RuntimeModelRegistry.resolveModelId(packet.modelId());
            if (selectedModelId == null) {
                return;
            }

            BlockEntity blockEntity = player.m_9236_().m_7702_(packet.blockPos());
            if (blockEntity instanceof ModelBlockEntity modelBlockEntity) {
                modelBlockEntity.setModelId(selectedModelId);
            }
        });
        context.setPacketHandled(true);
    }
}
