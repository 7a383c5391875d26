// Stand-in for Forge's NetworkEvent: the context a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        /** The sender is the server player for a packet to the server, null for one to the client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The game delivers packets on the receiving side's main thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Every packet reaches its handler in-process, so there is nothing left to mark. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
