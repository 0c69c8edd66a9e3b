package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Drives scaled domains: the arena pool comes up with the server, sessions tick with it, complete
 * physical gifted players may cross domain boundaries, and everything is closed on shutdown.
 */
public final class DomainExpansionImmersivePortalsEvents {
    private DomainExpansionImmersivePortalsEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        DomainArenaPool.initialize(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ScaledDomainCoordinator.tick(ServerLifecycleHooks.getCurrentServer());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            ScaledDomainCoordinator.tickCompletePhysicalGiftedMovement(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DomainPortalClashCoordinator.onServerStopping(event.getServer());
    }
}
