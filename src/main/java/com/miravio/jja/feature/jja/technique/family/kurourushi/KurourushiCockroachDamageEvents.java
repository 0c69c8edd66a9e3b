/*
 * Cancels attacks on cockroach entities when KurourushiCockroachDamageService says the damage
 * should be ignored.
 */
package com.miravio.jja.feature.jja.technique.family.kurourushi;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class KurourushiCockroachDamageEvents {
    private KurourushiCockroachDamageEvents() {
    }

    /**
     * Highest priority makes the cancellation happen before lower-priority attack listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (KurourushiCockroachDamageService.shouldCancelAttack(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }
}
