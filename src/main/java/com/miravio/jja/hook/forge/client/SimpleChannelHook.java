package com.miravio.jja.hook.forge.client;

import net.minecraft.client.Minecraft;

/**
 * Client-side check for whether a packet can be sent to the server.
 *
 * <p>Sending is skipped when there is no client instance or no active connection.</p>
 */
public final class SimpleChannelHook {
    private SimpleChannelHook() {
    }

    /**
     * Returns true, meaning skip the send, when the client instance or its m_91403_ result is
     * null.
     */
    public static boolean shouldSkipSendToServerWithoutConnection() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null || minecraft.m_91403_() == null;
    }
}
