/*
 * Forwards a page-state message received on the client to the open TechniqueManagementScreen, when
 * the screen field read from the Minecraft instance holds one; otherwise the message is dropped.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementStateMessage;

import net.minecraft.client.Minecraft;

public final class TechniqueManagementClientState {
    private TechniqueManagementClientState() {
    }

    public static void apply(JjaTechniqueManagementStateMessage message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof TechniqueManagementScreen screen) {
            screen.applyPageState(message);
        }
    }
}
