/*
 * Caches the latest technique-management view state sent by the server and applies it to the
 * client GUI. apply first stores the payload. It then either refreshes an already open
 * TechniqueManagementScreen or, when asked, opens a new one. getLatestState lets screens read the
 * cached copy later.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.client;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.player.revive.client.JjaReviveClientState;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side cache for the technique-management GUI payload.
 */
public final class TechniqueManagementClientState {
    // Empty placeholder state until the server sends the first payload.
    private static TechniqueManagementViewState latestState = new TechniqueManagementViewState(
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            false,
            false,
            0,
            0,
            List.of(),
            0L,
            0L,
            0,
            false,
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            List.of()
    );

    private TechniqueManagementClientState() {
    }

    public static void apply(boolean openScreen, TechniqueManagementViewState viewState) {
        latestState = viewState;
        Minecraft minecraft = Minecraft.m_91087_();
        // The payload is stored even while the revive wait is active, so a screen opened later
        // sees fresh data. Only the screen work is skipped.
        if (JjaReviveClientState.isWaiting()) {
            return;
        }
        // An open screen is refreshed whatever openScreen says, so refresh and mutation replies,
        // which are sent with false, update it without reopening it.
        if (minecraft.f_91080_ instanceof TechniqueManagementScreen screen) {
            screen.applyViewState(viewState);
        }
        else if (openScreen) {
            minecraft.m_91152_(new TechniqueManagementScreen(viewState));
        }
    }

    // Exposes the most recently received technique-management payload for client-side screen refreshes.
    public static TechniqueManagementViewState getLatestState() {
        return latestState;
    }
}
