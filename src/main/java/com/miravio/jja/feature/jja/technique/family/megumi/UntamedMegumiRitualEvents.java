/*
 * Forge event hooks that send entity joins and living deaths to the untamed ritual service,
 * returning early when the level's m_5776_ check is true; on a death, participant removal runs
 * first and NueMountedControlService runtime state is cleared afterwards.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class UntamedMegumiRitualEvents {

    private UntamedMegumiRitualEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Called for every joining entity; the service returns at once for anything that is not an
        // untamed owned summon.
        UntamedMegumiRitualService.initializeParticipants(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        UntamedMegumiRitualService.handleParticipantDeath(event.getEntity());
        NueMountedControlService.clearRuntimeState(event.getEntity());
    }
}
