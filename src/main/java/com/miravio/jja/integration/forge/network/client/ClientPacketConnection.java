package com.miravio.jja.integration.forge.network.client;

import net.minecraft.client.Minecraft;

/**
 * Tells client code whether a server connection exists to send packets through.
 */
public final class ClientPacketConnection {
    private ClientPacketConnection() {
    }

    public static boolean isConnected() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.m_91403_() != null;
    }
}
