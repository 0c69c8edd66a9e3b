package com.miravio.jja.jujutsu.rct;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Non-player RCT ticks: entity auto RCT and natural recovery. Each service skips what it does not
 * handle. Natural recovery runs through EntityNaturalRecoveryService only: the humanoid service
 * keeps its timer under the same key, so running both would count every tick twice.
 */
public final class RCTEntityEvents {
    private RCTEntityEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        RCTEntityAutoService.tick(entity);
        EntityNaturalRecoveryService.tick(entity);
    }
}
