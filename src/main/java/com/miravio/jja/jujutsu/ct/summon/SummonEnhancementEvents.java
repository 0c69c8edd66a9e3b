package com.miravio.jja.jujutsu.ct.summon;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Applies prepared enhancement and upkeep to summons as they join, settles upkeep once per server
 * tick, and drops a player's pending runtime state when they leave.
 */
public final class SummonEnhancementEvents {
    private SummonEnhancementEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        SummonEnhancementRuntime.tryApplyPending(event.getEntity());
        SummonUpkeepRuntime.applyToSpawn(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            SummonUpkeepRuntime.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SummonEnhancementRuntime.clearRuntimeState(event.getEntity());
        SummonUpkeepRuntime.clearRuntimeState(event.getEntity());
    }
}
