/*
 * Forwards every living-entity tick to JjcNonPlayerStatNormalizationService.normalizeIfReady,
 * which does its own entity filtering, so normalization is re-evaluated on each tick.
 */
package com.miravio.jja.jujutsu.body.physical.normalization;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class JjcNonPlayerStatNormalizationEvents {
    private JjcNonPlayerStatNormalizationEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        JjcNonPlayerStatNormalizationService.normalizeIfReady(entity);
    }
}
