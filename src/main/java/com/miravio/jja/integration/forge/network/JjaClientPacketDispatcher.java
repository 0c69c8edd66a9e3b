/*
 * Routes decoded client-bound messages to one consumer keyed by the message's exact runtime class.
 * Each class may be registered once. dispatch looks the consumer up under the same class lock,
 * then runs it after releasing the lock.
 */
package com.miravio.jja.integration.forge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Dispatches decoded Forge packets to the client consumer registered for their exact message type.
 */
public final class JjaClientPacketDispatcher {
    /**
     * Shared by register and dispatch; every access holds the class monitor because LinkedHashMap
     * is not thread-safe.
     */
    private static final Map<Class<?>, Consumer<Object>> CONSUMERS = new LinkedHashMap<>();

    private JjaClientPacketDispatcher() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void register(Class<T> messageType, Consumer<? super T> consumer) {
        Objects.requireNonNull(messageType, "messageType");
        Objects.requireNonNull(consumer, "consumer");
        // putIfAbsent keeps the first consumer. The stored wrapper casts each message back to T
        // before handing it on.
        Consumer<Object> previous = CONSUMERS.putIfAbsent(messageType, message -> consumer.accept(messageType.cast(message)));
        if (previous != null) {
            throw new IllegalStateException("Duplicate JJA client packet consumer: " + messageType.getName());
        }
    }

    public static void dispatch(Object message) {
        Objects.requireNonNull(message, "message");
        Consumer<Object> consumer;
        synchronized (JjaClientPacketDispatcher.class) {
            // Lookup uses getClass(), so an instance of a subclass of a registered type finds no
            // consumer.
            consumer = CONSUMERS.get(message.getClass());
        }
        // An unregistered type fails loudly instead of being dropped.
        if (consumer == null) {
            throw new IllegalStateException("No JJA client packet consumer registered for " + message.getClass().getName());
        }
        // Runs after the lock is released, so other threads can register or dispatch while a
        // consumer runs.
        consumer.accept(message);
    }
}
