/*
 * Shared state lookups and sync helpers for body health. Read-only queries go through
 * getExistingActiveState, which never creates state and returns null unless the feature is enabled
 * and the state is initialized; callers then fall back to the entity's m_21223_ and m_21233_
 * values. The server-side helpers create state on demand, taking one path for ServerPlayer and
 * another for other entities. syncBodyAndPlayerState saves, refreshes limb dimensions, broadcasts
 * tracking data and, for players, syncs player state, in that order.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthStateService {
    private BodyHealthStateService() {
    }

    @Nullable
    public static PlayerBodyHealthState getExistingActiveState(@Nullable LivingEntity entity) {
        if (entity == null || !BodyHealthRules.isEnabled(entity)) {
            return null;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        // An uninitialized state is treated as absent, so the callers below use vanilla values for
        // it.
        return state != null && state.isInitialized() ? state : null;
    }

    public static float getEffectiveHealthWithoutInitializing(@Nullable LivingEntity livingEntity, float fallback) {
        PlayerBodyHealthState state = getExistingActiveState(livingEntity);
        return state == null ? fallback : state.getTotalHealth();
    }

    public static float getEffectiveMaxHealthWithoutInitializing(@Nullable LivingEntity livingEntity) {
        PlayerBodyHealthState state = getExistingActiveState(livingEntity);
        // With no active state, a null entity gives 0 and any other entity gives its m_21233_
        // value.
        return state == null ? (livingEntity == null ? 0.0F : livingEntity.m_21233_()) : state.getTotalMaxHealth();
    }

    public static boolean isEffectivelyAtFullHealthWithoutInitializing(@Nullable LivingEntity livingEntity) {
        PlayerBodyHealthState state = getExistingActiveState(livingEntity);
        if (state == null) {
            // The 0.0001 margin absorbs float rounding, so values a hair under the maximum still
            // count as full.
            return livingEntity != null && livingEntity.m_21223_() + 0.0001F >= livingEntity.m_21233_();
        }

        return !state.hasAnyRecoverableDamage(true);
    }

    @Nullable
    static PlayerBodyHealthState ensureServerBodyHealthState(@Nullable LivingEntity entity) {
        // Server players get their state from the mode service; every other entity, null included,
        // goes through the entity state store.
        if (entity instanceof ServerPlayer serverPlayer) {
            return BodyHealthModeService.ensureMode(serverPlayer);
        }

        return BodyHealthEntityStateStore.ensureMode(entity);
    }

    @Nullable
    static PlayerBodyHealthState ensureForDamage(@Nullable LivingEntity entity) {
        return ensureServerBodyHealthState(entity);
    }

    @Nullable
    static LivingEntity resolveServerLivingEntity(@Nullable Entity entity) {
        // Returns the entity only when it is living and its level's m_5776_ is false; otherwise
        // null, which the callers treat as nothing to do.
        return entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_() ? livingEntity : null;
    }

    static void syncBodyAndPlayerState(LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        BodyHealthEntityStateStore.saveState(entity, state);
        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(entity, state);
        BodyHealthSyncService.syncTrackingState(entity);
        if (entity instanceof Player player) {
            JjaPlayerStateApi.sync(player);
        }
    }
}
