// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: every send encodes the message into a
// FriendlyByteBuf, decodes it back and hands the copy to the registered handler on this machine, and is logged.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Stand-in only: one logged send; failure is what the receiving side threw (decoder, handler, wrong direction), or null. */
    public record SentPacket(int index, Object message, Object received, NetworkDirection direction,
            PacketDistributor.PacketTarget target, ServerPlayer sender, Throwable failure) {
    }

    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    private static Supplier<ServerPlayer> clientSender = () -> null;

    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final List<SentPacket> sent = Collections.synchronizedList(new ArrayList<>());

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    /** Stand-in only: the server player that packets sent from "the client" come from (set by the host). */
    public static void setClientSender(Supplier<ServerPlayer> sender) {
        clientSender = sender;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        }
        Registration<M> registration = new Registration<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, registration);
        byType.put(messageType, registration);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, PacketDistributor.SERVER.noArg(), clientSender.get());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        NetworkDirection direction = target.getDirection();
        deliver(message, direction, target, direction == NetworkDirection.PLAY_TO_SERVER ? clientSender.get() : null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, PacketDistributor.PacketTarget target, ServerPlayer sender) {
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.encoder().accept(message, buffer);
        M received = null;
        Throwable failure = null;
        try {
            if (registration.direction().isPresent() && registration.direction().get() != direction) {
                throw new IllegalStateException("Message " + registration.type().getName() + " is registered for "
                        + registration.direction().get() + " but was sent " + direction);
            }
            received = registration.decoder().apply(buffer);
            // On a dedicated server the client that handles a clientbound packet is another machine.
            if (direction != NetworkDirection.PLAY_TO_CLIENT || FMLEnvironment.dist != Dist.DEDICATED_SERVER) {
                NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
                registration.handler().accept(received, () -> context);
            }
        } catch (RuntimeException | Error e) {
            failure = e;
            System.err.println("[" + name + "] packet " + registration.type().getSimpleName() + " failed on receipt: " + e);
        }
        sent.add(new SentPacket(registration.index(), message, received, direction, target, sender, failure));
    }

    /** Stand-in only: every send on this channel so far, in order. */
    public List<SentPacket> getSentPackets() {
        synchronized (sent) {
            return List.copyOf(sent);
        }
    }

    /** Stand-in only: forgets the logged sends. */
    public void clearSentPackets() {
        sent.clear();
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder = (message, buffer) -> {
        };
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer = (message, context) -> {
        };

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            // A builder with no decoder is refused here. Forge accepts one and decodes such a
            // packet to a null message on receipt.
            if (decoder == null) {
                throw new IllegalStateException("Message " + type.getName() + " has no decoder");
            }
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
