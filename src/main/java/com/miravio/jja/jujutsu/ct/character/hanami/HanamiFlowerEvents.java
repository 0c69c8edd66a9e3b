/*
 * Forge event handlers that pass each living entity's tick to the flower technique's
 * released-runtime update and each living death to the root AI service.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HanamiFlowerEvents {
    private HanamiFlowerEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        HanamiFlowerTechnique.tickReleasedRuntime(event.getEntity().m_9236_(), event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        HanamiRootAiService.onRootDeath(event.getEntity());
    }
}
