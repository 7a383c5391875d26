/*
 * Carries a clockwise or counter-clockwise turn for the model on a block entity and applies it on
 * the server thread. The checks run in the same order as in the scale packet: sender and
 * m_20310_(2), then m_46805_ and the m_123314_ check against 8 blocks, then a per-player cooldown
 * of 2 ticks. Only after all of them does it look up the block entity. The size of the turn comes
 * from the config; the packet only chooses its direction.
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

public record RotateModelC2SPacket(BlockPos blockPos, boolean clockwise) {
    private static final long ROTATION_CLICK_COOLDOWN_TICKS = 2;
    private static final double MAX_INTERACTION_DISTANCE = 8.0D;
    private static final Map<UUID, Long> LAST_ROTATION_CLICK_TICKS = new HashMap<>();

    public static void encode(RotateModelC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.writeBoolean(packet.clockwise);
    }

    public static RotateModelC2SPacket decode(FriendlyByteBuf buffer) {
        return new RotateModelC2SPacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(RotateModelC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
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
            // With a cooldown of 2, the default lastTick of -3 lets the first click through;
            // clicks at ticks 50, 51 and 52 are accepted, rejected (1 < 2) and accepted.
            long lastTick = LAST_ROTATION_CLICK_TICKS.getOrDefault(player.m_20148_(), -ROTATION_CLICK_COOLDOWN_TICKS - 1);
            if (gameTime - lastTick < ROTATION_CLICK_COOLDOWN_TICKS) {
                return;
            }
            // Recorded before the block entity lookup, so a click on a block without a model still
            // costs the cooldown.
            LAST_ROTATION_CLICK_TICKS.put(player.m_20148_(), gameTime);

            BlockEntity blockEntity = player.m_9236_().m_7702_(packet.blockPos());
            if (blockEntity instanceof ModelBlockEntity modelBlockEntity) {
                float rotationStep = InteractionConfig.getRotationStepDegrees();
                // Clockwise adds the configured degrees and counter-clockwise subtracts them, for
                // example 15 or -15 for a configured step of 15.
                float step = packet.clockwise() ? rotationStep : -rotationStep;
                modelBlockEntity.rotateModelYaw(step);
            }
        });
        context.setPacketHandled(true);
    }
}
