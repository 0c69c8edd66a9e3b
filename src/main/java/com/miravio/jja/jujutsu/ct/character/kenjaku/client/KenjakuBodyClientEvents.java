package com.miravio.jja.jujutsu.ct.character.kenjaku.client;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forgets every received body visual when the client leaves a world.
 */
public final class KenjakuBodyClientEvents {
    private KenjakuBodyClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        KenjakuBodyClientState.clearAll();
    }
}
