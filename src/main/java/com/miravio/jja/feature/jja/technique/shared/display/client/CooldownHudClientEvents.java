/*
 * Clears every synced cooldown-HUD duration when the client logs out, so values from one
 * connection do not carry into the next.
 */
package com.miravio.jja.feature.jja.technique.shared.display.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja", value = Dist.CLIENT)
public final class CooldownHudClientEvents {
    private CooldownHudClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CooldownHudClientState.clearAll();
    }
}
