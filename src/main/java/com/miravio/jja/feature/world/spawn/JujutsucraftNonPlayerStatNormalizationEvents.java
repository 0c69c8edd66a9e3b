/*
 * Forwards every living-entity tick to the normalization service. The service does its own
 * filtering of clients, players and unsuitable entities, so this check repeats each tick and only
 * changes stats when its conditions hold.
 */
package com.miravio.jja.feature.world.spawn;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class JujutsucraftNonPlayerStatNormalizationEvents {
    private JujutsucraftNonPlayerStatNormalizationEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        JujutsucraftNonPlayerStatNormalizationService.normalizeIfReady(entity);
    }
}
