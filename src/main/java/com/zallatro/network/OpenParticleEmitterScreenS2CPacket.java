/*
 * Sends the client a block position and the emitter's saved settings as a tag, then opens the
 * particle emitter screen. On the client it first rescans the configured particles, then builds
 * EmitterData from the tag.
 */
package com.zallatro.network;

import com.zallatro.client.screen.ParticleEmitterScreen;
import com.zallatro.particle.ConfiguredParticleRegistry;
import com.zallatro.particle.emitter.EmitterData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenParticleEmitterScreenS2CPacket(BlockPos blockPos, CompoundTag dataTag) {

    public static void encode(OpenParticleEmitterScreenS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.blockPos);
        buffer.m_130079_(packet.dataTag);
    }

    public static OpenParticleEmitterScreenS2CPacket decode(FriendlyByteBuf buffer) {
        return new OpenParticleEmitterScreenS2CPacket(buffer.m_130135_(), buffer.m_130260_());
    }

    public static void handle(OpenParticleEmitterScreenS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.open(packet)));
        context.setPacketHandled(true);
    }

    private static final class ClientHandler {
        static void open(OpenParticleEmitterScreenS2CPacket packet) {
            // Rescanned before the screen is built, so the registry matches the files on disk when
            // the screen opens.
            ConfiguredParticleRegistry.rescan();
            // A null tag gives a default EmitterData instead of being passed to fromTag.
            EmitterData data = packet.dataTag() == null ? new EmitterData() : EmitterData.fromTag(packet.dataTag());
            Minecraft.m_91087_().m_91152_(new ParticleEmitterScreen(packet.blockPos(), data));
        }
    }
}
