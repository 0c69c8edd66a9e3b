/*
 * Client-only helper that opens a new body health debug screen with no parent, replacing whatever
 * screen the client currently shows.
 */
package com.miravio.jja.jujutsu.body.client;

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
