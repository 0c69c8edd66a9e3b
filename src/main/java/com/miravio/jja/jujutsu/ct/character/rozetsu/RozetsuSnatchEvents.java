/*
 * Connects Forge server events to Rozetsu's snatch logic: each damage event feeds both damage
 * tracking and technique experience, deaths clear vessel and source records, end-of-tick updates
 * refresh weakness and summon availability, and logout drops the player's in-memory acquisition
 * records. All handlers except logout return early on the client side.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server hooks of Rozetsu's snatch: damage and technique experience, deaths of sources and
 * vessels, and the per-tick weakness and availability sync of Rozetsu players.
 */
public final class RozetsuSnatchEvents {
    private RozetsuSnatchEvents() {
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // One event plays both roles: the damaged entity as a source a Rozetsu player may be
        // hurting, and as a Rozetsu player being hit by a technique.
        RozetsuSnatchAcquisition.recordDamage(event.getEntity(), event.getSource().m_7639_(), event.getAmount());
        RozetsuSnatchAcquisition.recordTechniqueExperience(event.getEntity(), event.getSource());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // Vessel cleanup runs before the dead entity is removed from every player's records.
        RozetsuVesselLifecycle.removeInheritedVesselOnDeath(event.getEntity());
        RozetsuVesselLifecycle.removeSourceFromAllPlayers(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players, so each server tick does this
        // work once per player.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            RozetsuVesselLifecycle.refreshWeakness(player);
            RozetsuSummonAvailabilitySyncService.tick(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the acquisition maps are cleared; queued experience and damage toward a threshold
        // start over after logging back in.
        RozetsuSnatchAcquisition.forgetPlayer(event.getEntity().m_20148_());
    }
}
