package com.miravio.jja.jujutsu.body;

import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Resolves body-health state owners and materializes state for server-side processing.
 */
final class BodyHealthStateService {
    private BodyHealthStateService() {}

    /**
     * Observation-only state lookup. Returns only already initialized state.
     */
    @Nullable
    public static PlayerBodyHealthState getExistingActiveState(@Nullable LivingEntity entity) {
        if (entity == null || !BodyHealthRules.isEnabled(entity)) {
            return null;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        return state != null && state.isInitialized() ? state : null;
    }

    public static boolean isEffectivelyAtFullHealthWithoutInitializing(@Nullable LivingEntity livingEntity) {
        PlayerBodyHealthState state = getExistingActiveState(livingEntity);
        if (state != null) {
            // The true argument is passed as it stands to the recoverable-damage check.
            return !state.hasAnyRecoverableDamage(true);
        }
        // With no initialized body state, falls back to the entity's own two health values, within
        // the same 0.0001 tolerance.
        return livingEntity != null && livingEntity.m_21223_() + 0.0001F >= livingEntity.m_21233_();
    }

    /**
     * Resolves and materializes the body/state owner for server-only damage processing.
     * Server players go through the mode service; other living entities use the entity state store.
     */
    @Nullable
    static PlayerBodyHealthState ensureServerBodyHealthState(@Nullable LivingEntity entity) {
        // Only server players go through the mode service; every other case, including null, is
        // passed to the entity state store.
        return entity instanceof ServerPlayer player
                ? BodyHealthModeService.ensureMode(player)
                : BodyHealthEntityStateStore.ensureMode(entity);
    }

    /**
     * Materializes body/state ownership before damage is processed.
     */
    @Nullable
    static PlayerBodyHealthState ensureForDamage(@Nullable LivingEntity entity) {
        return ensureServerBodyHealthState(entity);
    }

    @Nullable
    static LivingEntity resolveServerLivingEntity(@Nullable Entity entity) {
        // Null and non-living entities give null.
        if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
            return living;
        }
        return null;
    }

    /**
     * Saves modified body-health state, refreshes limb-penalty dimensions and syncs the state to
     * tracking clients and, for players, the player state.
     */
    static void syncBodyAndPlayerState(LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        // Saving comes first, so the dimension refresh and the tracking sync run against the
        // stored state.
        BodyHealthEntityStateStore.saveState(entity, state);
        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(entity, state);
        BodyHealthSyncService.syncTrackingState(entity);
        // Only players also get the player-state sync.
        if (entity instanceof Player player) {
            PlayerStates.sync(player);
        }
    }
}
