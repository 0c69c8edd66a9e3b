/*
 * Forge listener that cancels a LivingAttackEvent whenever CursedSpiritDamageProtection says the
 * attack, judged from the event's entity and source, should be cancelled.
 */
package com.miravio.jja.integration.forge.combat;

import com.miravio.jja.combat.damage.CursedSpiritDamageProtection;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class CursedSpiritDamageEventAdapter {
    private CursedSpiritDamageEventAdapter() {
    }

    /**
     * HIGHEST priority runs this before any lower-priority listeners of the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (CursedSpiritDamageProtection.shouldCancelAttack(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }
}
