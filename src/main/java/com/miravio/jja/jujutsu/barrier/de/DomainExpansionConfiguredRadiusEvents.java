/*
 * When the server starts, the radius sync is marked dirty and refreshed. It is then refreshed
 * again at the end of every server tick, and DomainExpansionConfiguredRadiusSync handles each
 * refresh.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Keeps every level's native domain radius equal to the configured one.
 */
public final class DomainExpansionConfiguredRadiusEvents {
    private DomainExpansionConfiguredRadiusEvents() {
    }

    /**
     * A fresh server is always written once.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        DomainExpansionConfiguredRadiusSync.markDirty();
        DomainExpansionConfiguredRadiusSync.refresh(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase goes on, so the refresh runs once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        DomainExpansionConfiguredRadiusSync.refresh(ServerLifecycleHooks.getCurrentServer());
    }
}
