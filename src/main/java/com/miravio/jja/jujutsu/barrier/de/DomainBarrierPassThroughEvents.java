/*
 * Forge event handlers that drive DomainBarrierPassThroughService. Right-clicks on the server try
 * to open a pass window and are cancelled when one opens. The END phase of each server tick
 * advances the windows. Server stopping empties the server window list so no window carries over
 * to the next server start.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DomainBarrierPassThroughEvents {
    private DomainBarrierPassThroughEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side clicks are ignored here; the client learns about windows only through the
        // synced message.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (DomainBarrierPassThroughService.tryOpenWindow(
                level,
                event.getEntity(),
                event.getPos(),
                event.getHitVec().m_82450_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes windows advance once per tick rather than at both
        // phases.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        DomainBarrierPassThroughService.tick(ServerLifecycleHooks.getCurrentServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DomainBarrierPassThroughService.clearServerWindows();
    }
}
