/*
 * On client logout, clears every synced cooldown HUD duration so none carry into the next
 * connection; the class needs registering on a Forge event bus.
 */
package com.miravio.jja.jujutsu.ct.display.client;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CooldownHudClientEvents {

    private CooldownHudClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CooldownHudClientState.clearAll();
    }
}
