/*
 * Owns the single JJA SimpleChannel and installs a packet catalog on it at most once. registerAll
 * validates the whole catalog before registering any entry, so a rejected catalog leaves the
 * channel untouched. It then registers each spec in the collection's iteration order.
 */
package com.miravio.jja.integration.forge.network;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class JjaNetwork {
    static final String PROTOCOL_VERSION = "8.6.3";
    /**
     * Client and server accept a peer only when its reported version equals PROTOCOL_VERSION
     * exactly, so any change to the string makes peers with the old value incompatible.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("jja", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private static boolean registered;

    private JjaNetwork() {
    }

    public static synchronized void registerAll(Collection<JjaPacketSpec<?>> packets) {
        if (registered) {
            throw new IllegalStateException("JJA packet catalog has already been registered");
        }
        JjaPacketCatalogValidator.validate(packets);
        for (JjaPacketSpec<?> packet : packets) {
            register(packet);
        }
        // Set only after every entry is registered; if a registration throws, the flag stays
        // false.
        registered = true;
    }

    private static <T> void register(JjaPacketSpec<T> packet) {
        // Each spec field maps one to one onto a registerMessage argument, with the discriminator
        // as the message index.
        CHANNEL.registerMessage(
                packet.discriminator(),
                packet.messageType(),
                packet.encoder(),
                packet.decoder(),
                packet.handler(),
                Optional.of(packet.direction()));
    }
}
