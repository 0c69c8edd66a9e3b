package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client ticks of the extra-arm animations, the extra hand HUD, and the reset on logout.
 */
public final class TwinnedBodyClientEvents {
    private TwinnedBodyClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            TwinnedBodyExtraHandUseAnimationState.tick();
            TwinnedBodyTechniqueAnimationState.tick();
        }
    }

    /**
     * The extra hand frames sit beside the hotbar, so they are drawn right after it.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            TwinnedBodyExtraHandHudRenderer.render(event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        TwinnedBodyClientState.clearAll();
        TwinnedBodyExtraHandUseAnimationState.clearAll();
        TwinnedBodyTechniqueAnimationState.clearAll();
    }
}
