/*
 * Creates the mod's single network channel and registers its six message types, two sent from
 * server to client and four from client to server. Each message supplies its own encode, decode
 * and handle methods. Message ids come from a counter in registration order, so they run 0 to 5,
 * starting with OpenModelSelectionScreenS2CPacket. Both sides must register the same types in the
 * same order for the ids to match.
 */
package com.zallatro.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {

    /**
     * Both version predicates below accept only this exact string, so a peer with any other
     * version fails both checks.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("zallatro", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * register does not reset this counter, so a second call to register would continue at 6
     * instead of reusing 0 to 5.
     */
    private static int packetId = 0;

    private NetworkHandler() {
    }

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                OpenModelSelectionScreenS2CPacket.class,
                OpenModelSelectionScreenS2CPacket::encode,
                OpenModelSelectionScreenS2CPacket::decode,
                OpenModelSelectionScreenS2CPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                SelectModelC2SPacket.class,
                SelectModelC2SPacket::encode,
                SelectModelC2SPacket::decode,
                SelectModelC2SPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                OpenParticleEmitterScreenS2CPacket.class,
                OpenParticleEmitterScreenS2CPacket::encode,
                OpenParticleEmitterScreenS2CPacket::decode,
                OpenParticleEmitterScreenS2CPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                UpdateParticleEmitterSettingsC2SPacket.class,
                UpdateParticleEmitterSettingsC2SPacket::encode,
                UpdateParticleEmitterSettingsC2SPacket::decode,
                UpdateParticleEmitterSettingsC2SPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                RotateModelC2SPacket.class,
                RotateModelC2SPacket::encode,
                RotateModelC2SPacket::decode,
                RotateModelC2SPacket::handle
        );

        // The last registration takes id 5; adding a message after it keeps the earlier ids
        // stable, while inserting one earlier shifts every id that follows.
        CHANNEL.registerMessage(
                packetId++,
                AdjustModelScaleC2SPacket.class,
                AdjustModelScaleC2SPacket::encode,
                AdjustModelScaleC2SPacket::decode,
                AdjustModelScaleC2SPacket::handle
        );
    }
}
