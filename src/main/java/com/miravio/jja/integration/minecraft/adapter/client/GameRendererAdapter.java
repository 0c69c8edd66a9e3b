/*
 * Brackets world-light work with enter and exit calls. Each forwards to the method of the same
 * name on BlindfoldHelmetWorldLightService, so any pairing rule belongs to that service.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.trait.sixeyes.client.BlindfoldHelmetWorldLightService;

/**
 * Adapts classes from {@code net.minecraft.client.renderer}.
 */
public final class GameRendererAdapter {
    private GameRendererAdapter() {
    }

    public static void enterWorldLightScope() {
        BlindfoldHelmetWorldLightService.enterWorldLightScope();
    }

    public static void exitWorldLightScope() {
        BlindfoldHelmetWorldLightService.exitWorldLightScope();
    }
}
