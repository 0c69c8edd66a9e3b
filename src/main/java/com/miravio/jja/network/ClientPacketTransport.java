/*
 * Holds one installed client packet sender: send rejects null messages and throws
 * IllegalStateException until install has been called, and a later install replaces the sender.
 */
package com.miravio.jja.network;

import java.util.Objects;
import java.util.function.Consumer;

public final class ClientPacketTransport {
    private static Consumer<Object> sender;

    private ClientPacketTransport() {
    }

    public static void install(Consumer<Object> value) {
        sender = Objects.requireNonNull(value, "sender");
    }

    public static void send(Object message) {
        Consumer<Object> current = sender;
        if (current == null) {
            throw new IllegalStateException("ClientPacketTransport has not been installed");
        }
        current.accept(Objects.requireNonNull(message, "packet"));
    }
}
