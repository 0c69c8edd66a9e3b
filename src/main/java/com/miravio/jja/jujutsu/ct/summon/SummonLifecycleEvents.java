/*
 * Routes Forge events to the summon runtime services. The join, tick and death handlers return
 * early when the level's m_5776_ returns true, while logout has no such check. Each living tick
 * first tests release and then runs regeneration, guard and automatic reverse technique in that
 * order.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Per-summon server hooks: pending control modes are applied when a summon joins, and each tick a
 * summon regenerates, guards, runs its automatic reverse technique and is released when its
 * owner's release generation moved on.
 */
public final class SummonLifecycleEvents {
    private SummonLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_()) {
            SummonControlRuntime.tryApplyPending(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Players, levels whose m_5776_ is true, and entities whose m_6084_ is false get no summon
        // tick.
        if (entity instanceof Player || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }
        // A summon released this tick skips the services below, so it is not regenerated or
        // guarded after release.
        if (OwnedSummonReleaseService.releaseIfGenerationChanged(entity)) {
            return;
        }
        // Regeneration runs before guard and the automatic reverse technique within the same tick.
        SummonRegenerationService.tick(entity);
        SummonGuardRuntime.tick(entity);
        SummonAutoRCTService.tick(entity);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (!entity.m_9236_().m_5776_()) {
            // Drops the dead entity's control runtime state so nothing pending stays behind.
            SummonControlRuntime.clearRuntimeState(entity);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs without the level check and clears the control state kept for the leaving player.
        SummonControlRuntime.clearRuntimeState(event.getEntity());
    }
}
