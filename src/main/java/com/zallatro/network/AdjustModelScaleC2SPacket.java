/*
 * Carries a client request to grow or shrink the model on a block entity by one configured step,
 * and applies it on the server thread. The handler drops the request when there is no sender, when
 * m_20310_(2) fails, or when the position fails m_46805_ or the m_123314_ check against an 8-block
 * distance. After that it enforces a per-player cooldown, then passes a signed step to the block
 * entity.
 */
package com.zallatro.network;

import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.config.InteractionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record AdjustModelScaleC2SPacket(BlockPos blockPos, float delta) {
    private static final long SCALE_CLICK_COOLDOWN_TICKS = 4;
    private static final double MAX_INTERACTION_DISTANCE = 8.0D;
    /**
     * Last accepted click per player id; written only inside the work enqueued below.
     */
    private static final Map<UUID, Long> LAST_SCALE_TICKS = new HashMap<>();

    public static void encode(AdjustModelScaleC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.writeFloat(packet.delta);
    }

    public static AdjustModelScaleC2SPacket decode(FriendlyByteBuf buffer) {
        return new AdjustModelScaleC2SPacket(buffer.m_130135_(), buffer.readFloat());
    }

    public static void handle(AdjustModelScaleC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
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

            long gameTime = player.m_9236_().m_46467_();
            // The default of -5 lets a player's first click through. With a cooldown of 4, clicks
            // at ticks 100, 103 and 104 are accepted, rejected (3 < 4) and accepted.
            long lastTick = LAST_SCALE_TICKS.getOrDefault(player.m_20148_(), -SCALE_CLICK_COOLDOWN_TICKS - 1);
            if (gameTime - lastTick < SCALE_CLICK_COOLDOWN_TICKS) {
                return;
            }
            // Stored before the block entity is checked, so a click on a block without a model
            // still starts the cooldown.
            LAST_SCALE_TICKS.put(player.m_20148_(), gameTime);

            BlockEntity blockEntity = player.m_9236_().m_7702_(packet.blockPos());
            if (blockEntity instanceof ModelBlockEntity modelBlockEntity) {
                float configuredStep = InteractionConfig.getScaleStepValue();
                // Only the sign of delta is used: zero, including -0.0, gives a positive step, and
                // the size always comes from the config.
                float step = packet.delta() < 0.0F ? -configuredStep : configuredStep;
                modelBlockEntity.adjustModelScale(step);
            }
        });
        context.setPacketHandled(true);
    }
}
