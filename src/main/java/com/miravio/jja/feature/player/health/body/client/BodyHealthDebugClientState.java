/*
 * Opens the body-health debug view by passing a newly built BodyHealthDebugScreen to m_91152_, so
 * each call starts a fresh screen.
 */
package com.miravio.jja.feature.player.health.body.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthDebugClientState {
    private BodyHealthDebugClientState() {
    }

    public static void openScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new BodyHealthDebugScreen());
    }
}
