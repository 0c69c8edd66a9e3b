/*
 * Forge event listeners forward cooldown effect changes and player world entries to
 * CooldownHudDurationSyncService. Effect handlers act only when the entity's level is not the
 * client side. An added effect is synced through JjcTickScheduler one tick later, while a removed
 * or expired effect is cleared at once. Login, respawn and dimension change each resend every
 * duration for a server player.
 */
package com.miravio.jja.jujutsu.ct.display;

import com.miravio.jja.world.jjc.JjcTickScheduler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Sends cooldown HUD durations to the client whenever a cooldown effect starts, ends, or the
 * player enters a world.
 */
public final class CooldownHudDurationSyncEvents {
    private CooldownHudDurationSyncEvents() {
    }

    /**
     * Lowest priority lets every other listener of the addition run before this one is scheduled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            // Forge posts Added before the effect is stored, so the duration is read a tick later.
            LivingEntity entity = event.getEntity();
            // The entity and instance are taken out of the event now, because the scheduled lambda
            // runs after the event has been handled.
            MobEffectInstance effectInstance = event.getEffectInstance();
            JjcTickScheduler.schedule(1, () -> CooldownHudDurationSyncService.syncChangedEffect(entity, effectInstance));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        // Lowest priority together with the cancel check means a removal vetoed by any earlier
        // listener leaves the shown duration in place.
        if (!event.isCanceled() && !event.getEntity().m_9236_().m_5776_()) {
            CooldownHudDurationSyncService.clearRemovedEffect(event.getEntity(), event.getEffectInstance());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // An expiry has no cancel check, so an effect running out always clears its duration on
        // the server side.
        if (!event.getEntity().m_9236_().m_5776_()) {
            CooldownHudDurationSyncService.clearRemovedEffect(event.getEntity(), event.getEffectInstance());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match skips any entity that is not a server player.
        if (event.getEntity() instanceof ServerPlayer player) {
            CooldownHudDurationSyncService.syncAll(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CooldownHudDurationSyncService.syncAll(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CooldownHudDurationSyncService.syncAll(player);
        }
    }
}
