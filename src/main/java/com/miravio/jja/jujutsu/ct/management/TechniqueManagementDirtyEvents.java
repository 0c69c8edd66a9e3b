/*
 * Listens for mob effects being added, removed or expiring, and for item pickups. Each of these
 * events marks the open technique management menu of the affected player as stale, so that its
 * pages are rebuilt on the next refresh. Entities that are not server players are ignored.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Refreshes an open technique management menu when effects change or items are picked up. */
public final class TechniqueManagementDirtyEvents {
    private TechniqueManagementDirtyEvents() {}

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        invalidate(event.getEntity());
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        invalidate(event.getEntity());
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        invalidate(event.getEntity());
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        invalidate(event.getEntity());
    }

    /**
     * Only ServerPlayer instances pass this check, so events for mobs and client-side players do
     * nothing. TechniqueManagementMenus.invalidate then does nothing itself unless the player's
     * open menu is a technique management menu.
     */
    private static void invalidate(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            TechniqueManagementMenus.invalidate(player);
        }
    }
}
