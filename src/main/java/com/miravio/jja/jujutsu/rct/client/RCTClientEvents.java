/*
 * Keeps the client's copy of the brain destruction hold flag, which applyBrainDestructionHoldState
 * sets when the server reports it. While the flag is on, a red warning line is drawn after the
 * hotbar overlay, and logging out turns the flag off.
 */
package com.miravio.jja.jujutsu.rct.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client side of the brain destruction hold: the server reports whether the hold runs, and a HUD
 * line shows it.
 */
public final class RCTClientEvents {
    private static final int HUD_COLOR = 0xFF5555;
    /**
     * Static and client-wide: only the server report and the logout handler change it, so a stale
     * true would keep the warning on screen.
     */
    private static boolean brainDestructionHolding;

    private RCTClientEvents() {
    }

    public static void applyBrainDestructionHoldState(boolean holding) {
        brainDestructionHolding = holding;
    }

    static boolean isBrainDestructionHolding() {
        return brainDestructionHolding;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Drawing only after the hotbar overlay puts the text on screen once per frame instead of
        // once per overlay.
        if (!brainDestructionHolding || event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        String text = "Brain destruction...";
        int x = event.getWindow().m_85445_() / 2 - minecraft.f_91062_.m_92895_(text) / 2;
        int y = event.getWindow().m_85446_() / 2 + 32;
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, text, x, y, HUD_COLOR, true);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        brainDestructionHolding = false;
    }
}
