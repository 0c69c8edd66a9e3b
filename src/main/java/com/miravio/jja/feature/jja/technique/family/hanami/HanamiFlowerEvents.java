package com.miravio.jja.feature.jja.technique.family.hanami;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forwards living tick and death events to the Hanami flower runtime
 * and the Hanami root cleanup.
 */
@Mod.EventBusSubscriber(modid = "jja")
public final class HanamiFlowerEvents {
    private HanamiFlowerEvents() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        HanamiFlowerService.tickReleasedRuntime(event.getEntity().m_9236_(), event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        HanamiRootAiService.onRootDeath(event.getEntity());
    }
}
