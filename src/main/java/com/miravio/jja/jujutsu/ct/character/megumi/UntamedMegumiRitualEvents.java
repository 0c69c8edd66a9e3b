/*
 * Forge event hooks that feed entity lifecycle events into the untamed ritual service. Joins and
 * deaths go through only when the level check is false. Ticks are forwarded unfiltered, because
 * the service does the same check itself.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class UntamedMegumiRitualEvents {
    private UntamedMegumiRitualEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // This is the same level check that the service's tick and death handler apply, so
        // client-side copies never snapshot participants.
        if (!event.getLevel().m_5776_()) {
            UntamedMegumiRitualService.initializeParticipants(event.getEntity());
        }
    }

    /**
     * The service ignores client-side entities and anything but a living untamed summon.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        UntamedMegumiRitualService.tick(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            // The dead entity is first removed from every summon's participant list, and only then
            // is its Nue mounted state cleared.
            UntamedMegumiRitualService.handleParticipantDeath(event.getEntity());
            NueMountedControlService.clearRuntimeState(event.getEntity());
        }
    }
}
