/*
 * Forge server hooks for the shadow technique, each passing the event's player, level or entity to
 * the shadow services. At the end of every server player tick the owner lifecycle runs before the
 * storage burden. At the end of each shadow-dimension level tick, every entity in that level gets
 * a captured-entity tick, and every twentieth game tick pending releases are retried and external
 * transfers cleaned up. Deaths and level joins clear stale captures, and a death also releases
 * what the dead entity had captured.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server hooks of the shadow technique: owner casting and storage burden, captured entities in
 * the shadow dimension, and releases when an owner or captured entity dies.
 */
public final class MegumiShadowImmersionEvents {
    /**
     * In game ticks; retries run when game time is a multiple of this, e.g. at 40 and 60 but not
     * at 41.
     */
    private static final int RELEASE_RETRY_INTERVAL = 20;

    private MegumiShadowImmersionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and server players are handled, so each owner is processed once per
        // tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            MegumiShadowLifecycle.tickOwner(player);
            MegumiShadowStorageBurdenService.tick(player);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !MegumiShadowWorldRules.isShadowDimension(level.m_46472_())) {
            return;
        }
        // Copied first: a release moves entities out of this level while the loop runs.
        List<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            if (entity != null) {
                MegumiShadowCaptureService.tickCaptured(entity);
            }
        }
        // The retry and cleanup share one gate and run in this order.
        if (level.m_46467_() % RELEASE_RETRY_INTERVAL == 0) {
            MegumiShadowCaptureService.retryPendingReleases(level);
            MegumiShadowCaptureService.cleanupExternalTransfers(level);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            // The dead entity's own capture is dropped first, then whatever it owned is released
            // at its death position.
            MegumiShadowCaptureService.removeStaleCapture(event.getEntity());
            MegumiShadowCaptureService.releaseOwnerCaptures(event.getEntity(), level, event.getEntity().m_20182_());
            MegumiShadowCollision.clearSubmergedState(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Skipped on the client side; only server joins clear a stale capture.
        if (!event.getLevel().m_5776_()) {
            MegumiShadowCaptureService.removeStaleCapture(event.getEntity());
        }
    }
}
