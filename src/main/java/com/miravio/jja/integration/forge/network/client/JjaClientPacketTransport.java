package com.miravio.jja.integration.forge.network.client;

import com.miravio.jja.integration.forge.network.JjaNetwork;

/**
 * Client side of the JJA channel: sends a serverbound message to the connected server.
 */
public final class JjaClientPacketTransport {
    private JjaClientPacketTransport() {
    }

    public static void sendToServer(Object message) {
        JjaNetwork.CHANNEL.sendToServer(message);
    }
}
