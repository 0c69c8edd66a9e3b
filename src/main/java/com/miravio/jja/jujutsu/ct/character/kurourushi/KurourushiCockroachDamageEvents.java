/*
 * Event hook that forwards each attack's entity and source to the cockroach damage service.
 */
package com.miravio.jja.jujutsu.ct.character.kurourushi;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Cancels living attacks that the cockroach damage service rejects. */
public final class KurourushiCockroachDamageEvents {
    private KurourushiCockroachDamageEvents() {}

    /**
     * HIGHEST priority cancels before normal-priority listeners run; Forge skips canceled events
     * for listeners that do not opt in to receive them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (KurourushiCockroachDamageService.blocksAttack(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }
}
