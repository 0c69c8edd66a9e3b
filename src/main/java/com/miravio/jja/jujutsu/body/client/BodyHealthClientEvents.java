/*
 * Connects body-health display to Forge client events. The vanilla PLAYER_HEALTH overlay is
 * cancelled before rendering whenever BodyHealthHudRenderer asks for it to be hidden. The
 * body-health HUD is drawn after the HOTBAR overlay. All client sync and HUD state is wiped on
 * logout.
 */
package com.miravio.jja.jujutsu.body.client;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Registered on the Forge bus by JjaClientEventRegistrar. */
public final class BodyHealthClientEvents {
    private BodyHealthClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Only the health overlay is cancelled; every other overlay passes through untouched.
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) {
            return;
        }

        if (BodyHealthHudRenderer.shouldHideVanillaHealth()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Drawing after HOTBAR places the body-health HUD on top of it.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        BodyHealthHudRenderer.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears enabled ids, parked tags and overlay deadlines so no entity state carries over
        // into the next connection.
        BodyHealthClientSync.clearAll();
        BodyHealthHudVisibilityState.reset();
    }
}
