/*
 * Pairs an encoder and decoder for one message type so a spec can take both as a unit. of adapts
 * two plain functions. empty serves messages with no payload: it writes nothing and builds a fresh
 * instance from a factory on decode.
 */
package com.miravio.jja.integration.forge.network;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Small typed codec abstraction so packet classes do not duplicate Forge buffer wiring.
 */
public interface JjaPacketCodec<T> {
    void encode(T message, FriendlyByteBuf buffer);

    T decode(FriendlyByteBuf buffer);

    static <T> JjaPacketCodec<T> of(BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder) {
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");
        return new JjaPacketCodec<>() {
            @Override
            public void encode(T message, FriendlyByteBuf buffer) {
                encoder.accept(message, buffer);
            }

            @Override
            public T decode(FriendlyByteBuf buffer) {
                // A decoder returning null fails here with NullPointerException instead of passing
                // null on to the handler.
                return Objects.requireNonNull(decoder.apply(buffer), "decoded message");
            }
        };
    }

    static <T> JjaPacketCodec<T> empty(Supplier<? extends T> messageFactory) {
        Objects.requireNonNull(messageFactory, "messageFactory");
        return new JjaPacketCodec<>() {
            // Writes no bytes, so any fields the message holds are not sent.
            @Override
            public void encode(T message, FriendlyByteBuf buffer) {
            }

            @Override
            public T decode(FriendlyByteBuf buffer) {
                // Reads nothing from the buffer; every decoded message comes from the factory,
                // which must not return null.
                return Objects.requireNonNull(messageFactory.get(), "decoded message");
            }
        };
    }
}
