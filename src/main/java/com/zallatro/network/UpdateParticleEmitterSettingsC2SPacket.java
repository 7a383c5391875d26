/*
 * Carries edited particle emitter settings from the client as a tag and, on the server thread,
 * hands that tag to the emitter block entity at the given position. A null tag is dropped along
 * with the sender and m_20310_(2) checks, before the position checks run. There is no cooldown.
 */
package com.zallatro.network;

import com.zallatro.block.entity.ParticleEmitterBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record UpdateParticleEmitterSettingsC2SPacket(BlockPos blockPos, CompoundTag dataTag) {

    private static final double MAX_INTERACTION_DISTANCE = 8.0D;

    public static void encode(UpdateParticleEmitterSettingsC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130079_(packet.dataTag);
    }

    public static UpdateParticleEmitterSettingsC2SPacket decode(FriendlyByteBuf buffer) {
        return new UpdateParticleEmitterSettingsC2SPacket(buffer.m_130135_(), buffer.m_130260_());
    }

    public static void handle(UpdateParticleEmitterSettingsC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The null tag check sits with the sender checks, so a request without data never
            // reaches the world lookups below.
            if (player == null || !player.m_20310_(2) || packet.dataTag() == null) {
                return;
            }

            if (!player.m_9236_().m_46805_(packet.blockPos())
                    || !player.m_20183_().m_123314_(packet.blockPos(), MAX_INTERACTION_DISTANCE)) {
                return;
            }

            BlockEntity blockEntity = player.m_9236_().m_7702_(packet.blockPos());
            // A block entity of any other type at the position leaves the request with no effect.
            if (blockEntity instanceof ParticleEmitterBlockEntity emitterBlockEntity) {
                emitterBlockEntity.setDataTag(packet.dataTag());
            }
        });
        context.setPacketHandled(true);
    }
}
