/*
 * Server-side Forge hooks that pass damage, stopped attacks and deaths to the damage observation,
 * which feeds the wheel's adaptation.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Feeds the wheel with what its wearer went through: damage that landed, attacks of the wearer's
 * side that were stopped, and the death of an adaptation source.
 */
public final class MahoragaAdaptationDamageEvents {
    private MahoragaAdaptationDamageEvents() {
    }

    /**
     * Lowest priority records the amount after other handlers have changed it; zero or negative
     * damage is not recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!event.getEntity().m_9236_().m_5776_() && event.getAmount() > 0.0F) {
            MahoragaDamageObservation.recordPendingDamage(event.getEntity(), event.getSource(), event.getAmount());
        }
    }

    /**
     * receiveCanceled is required because the handler only acts on cancelled attacks, and without
     * it Forge would never deliver them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!event.isCanceled() || event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // This is the source's responsible entity, not necessarily the direct one; damage with no
        // such entity is skipped.
        Entity attacker = event.getSource().m_7639_();
        if (attacker != null) {
            MahoragaDamageObservation.recordStoppedAttackExposure(attacker);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            MahoragaDamageObservation.recordEntityAdaptationSourceDeath(event.getEntity());
        }
    }
}
