/*
 * Client-side check that answers true, meaning skip, when Minecraft.m_91087_() gives null or its
 * m_91403_() gives null.
 */
package com.miravio.jja.integration.forge.adapter.client;

import net.minecraft.client.Minecraft;

public final class SimpleChannelAdapter {
    private SimpleChannelAdapter() {
    }

    public static boolean shouldSkipSendToServerWithoutConnection() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null || minecraft.m_91403_() == null;
    }
}
