/*
 * Sends the client a block position, the list of model ids to offer and the currently selected id,
 * then opens the model selection screen on the client. Before the screen opens, the client rescans
 * its own model folder and asks the registry to reload each offered id's client model if it has
 * changed.
 */
package com.zallatro.network;

import com.zallatro.client.screen.ModelSelectionScreen;
import com.zallatro.model.RuntimeModelRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenModelSelectionScreenS2CPacket(BlockPos blockPos, List<String> modelIds, String selectedModelId) {

    public static void encode(OpenModelSelectionScreenS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130130_(packet.modelIds.size());
        for (String modelId : packet.modelIds) {
            buffer.m_130070_(modelId);
        }

        // A presence flag comes before the optional selected id, because that id may be null;
        // decode reads the flag first and yields null when it is false.
        buffer.writeBoolean(packet.selectedModelId != null);
        if (packet.selectedModelId != null) {
            buffer.m_130070_(packet.selectedModelId);
        }
    }

    public static OpenModelSelectionScreenS2CPacket decode(FriendlyByteBuf buffer) {
        BlockPos blockPos = buffer.m_130135_();
        int modelCount = buffer.m_130242_();
        // The list is sized from the count the sender wrote; decode must read the fields in
        // exactly the order encode wrote them.
        List<String> modelIds = new ArrayList<>(modelCount);
        for (int i = 0; i < modelCount; i++) {
            modelIds.add(buffer.m_130277_());
        }

        String selectedModelId = buffer.readBoolean() ? buffer.m_130277_() : null;
        return new OpenModelSelectionScreenS2CPacket(blockPos, modelIds, selectedModelId);
    }

    public static void handle(OpenModelSelectionScreenS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The client-only handler runs on the main thread through DistExecutor, so its client
        // classes are reached only on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.open(packet)));
        context.setPacketHandled(true);
    }

    private static final class ClientHandler {
        static void open(OpenModelSelectionScreenS2CPacket packet) {
            // The rescan comes first so that reloadClientModelIfChanged sees definitions for
            // folders added since the last scan; the ids come from the packet, not from the local
            // table.
            RuntimeModelRegistry.rescan();
            packet.modelIds.forEach(RuntimeModelRegistry::reloadClientModelIfChanged);
            Minecraft.m_91087_().m_91152_(new ModelSelectionScreen(packet.blockPos, packet.modelIds, packet.selectedModelId));
        }
    }
}
