/*
 * Server-side death hook that wipes the wheel's adaptation state through the wheel equipment
 * editor.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A wheel forgets every adaptation when its wearer dies. A Mahoraga waiting for revival keeps it.
 */
public final class MahoragaWheelDeathReset {
    private MahoragaWheelDeathReset() {
    }

    /**
     * Lowest priority together with the cancel check means a death cancelled by another handler
     * leaves the wheel untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (event.isCanceled() || entity.m_9236_().m_5776_() || MahoragaRevivalState.isWaiting(entity)) {
            return;
        }
        // The editor always reports true and the fallback is false; the result is not used here.
        MahoragaWheelEquipment.edit(entity, helmet -> {
            MahoragaAdaptationState.clearWheel(helmet);
            return true;
        }, false);
    }
}
