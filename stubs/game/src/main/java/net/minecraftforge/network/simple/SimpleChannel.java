// Stand-in for Forge's SimpleChannel: delivers messages in-process, always through encode, bytes and decode.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** The game's side of the connection: the server player, and whether a client is connected. */
    public interface Link {
        ServerPlayer serverPlayer();

        boolean hasClient();
    }

    public static Link link;
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public ResourceLocation name() {
        return name;
    }

    /** The login handshake: both sides must accept the version the other reports. */
    public boolean acceptsVersion(String remoteVersion) {
        return clientAccepts.test(remoteVersion) && serverAccepts.test(version.get());
    }

    public String version() {
        return version.get();
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(id, encoder, decoder, handler);
        byType.put(type, message);
        byId.put(id, message);
    }

    public <M> void sendToServer(M message) {
        deliver(message, link.serverPlayer());
    }

    /**
     * The target is ignored: the message goes to the one connected client, or nowhere when none
     * is, unlike Forge, which sends to the target's players.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (link.hasClient()) {
            deliver(message, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> codec = (Message<M>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass());
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.m_130130_(codec.id());
        codec.encoder().accept(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.bytes());
        Message<Object> received = (Message<Object>) byId.get(in.m_130242_());
        Object decoded = received.decoder().apply(in);
        // The handler runs at once inside the send call, on the sender's thread, rather than later
        // on the receiving side's network thread as in Forge.
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.handler().accept(decoded, () -> context);
    }
}
