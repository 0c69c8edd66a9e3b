/*
 * Describes one packet on the JJA channel and checks it on construction. Every field must be
 * non-null, the semantic ID must be in the jja namespace, the direction must be one of the two
 * play directions, and the discriminator must be from 0 to 255. The four factories build the ID
 * from a path under jja. playToServer and playToClient take raw encoder, decoder and handler
 * functions. serverbound and clientbound take a JjaPacketCodec and get their handler from
 * JjaPacketHandlers.
 */
package com.miravio.jja.integration.forge.network;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet declaration registered on the JJA Forge channel.
 * Every entry names a fully namespaced semantic packet ID, a protocol discriminator, play direction,
 * buffer codec, and handler wrapper.
 */
public record JjaPacketSpec<T>(
        ResourceLocation semanticId,
        int discriminator,
        NetworkDirection direction,
        Class<T> messageType,
        BiConsumer<T, FriendlyByteBuf> encoder,
        Function<FriendlyByteBuf, T> decoder,
        BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
    /**
     * Used both to build IDs in create and for the namespace check in the constructor.
     */
    private static final String NAMESPACE = "jja";

    public JjaPacketSpec {
        Objects.requireNonNull(semanticId, "semanticId");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(messageType, "messageType");
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");
        Objects.requireNonNull(handler, "handler");

        // The m_135827_ result of the ID must equal "jja". IDs built by create always pass, so
        // this only rejects IDs given directly to the canonical constructor.
        if (!NAMESPACE.equals(semanticId.m_135827_())) {
            throw new IllegalArgumentException("JJA packet IDs must use the '" + NAMESPACE + "' namespace: " + semanticId);
        }
        // Any direction other than the two play directions is rejected.
        if (direction != NetworkDirection.PLAY_TO_SERVER && direction != NetworkDirection.PLAY_TO_CLIENT) {
            throw new IllegalArgumentException("JJA packets must declare a play direction: " + semanticId + " -> " + direction);
        }
        // The range fits one unsigned byte: 255 passes, while 256 and -1 throw.
        if (discriminator < 0 || discriminator > 0xff) {
            throw new IllegalArgumentException("Packet discriminator must be an unsigned byte: " + semanticId + " -> " + discriminator);
        }
    }

    public static <T> JjaPacketSpec<T> playToServer(
            int discriminator,
            String path,
            Class<T> messageType,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The raw functions are stored as given; create only adds the jja namespace and the
        // constructor checks.
        return create(discriminator, path, NetworkDirection.PLAY_TO_SERVER, messageType, encoder, decoder, handler);
    }

    public static <T> JjaPacketSpec<T> playToClient(
            int discriminator,
            String path,
            Class<T> messageType,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        return create(discriminator, path, NetworkDirection.PLAY_TO_CLIENT, messageType, encoder, decoder, handler);
    }

    public static <T> JjaPacketSpec<T> serverbound(
            int discriminator,
            String path,
            Class<T> messageType,
            JjaPacketCodec<T> codec,
            BiConsumer<ServerPlayer, T> commandHandler) {
        // Null-checked here with a named message, because evaluating codec::encode on null would
        // throw without one.
        Objects.requireNonNull(codec, "codec");
        return create(discriminator, path, NetworkDirection.PLAY_TO_SERVER, messageType,
                codec::encode, codec::decode, JjaPacketHandlers.<T>serverbound(commandHandler));
    }

    public static <T> JjaPacketSpec<T> clientbound(
            int discriminator,
            String path,
            Class<T> messageType,
            JjaPacketCodec<T> codec) {
        Objects.requireNonNull(codec, "codec");
        return create(discriminator, path, NetworkDirection.PLAY_TO_CLIENT, messageType,
                codec::encode, codec::decode, JjaPacketHandlers.<T>clientbound());
    }

    private static <T> JjaPacketSpec<T> create(
            int discriminator,
            String path,
            NetworkDirection direction,
            Class<T> messageType,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // For example, path "x" gives the ID jja:x. fromNamespaceAndPath throws on a path
        // containing characters it does not allow.
        ResourceLocation semanticId = ResourceLocation.fromNamespaceAndPath(NAMESPACE, path);
        return new JjaPacketSpec<>(semanticId, discriminator, direction, messageType, encoder, decoder, handler);
    }
}
