package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Safe read helpers for body-health callers.
 */
public final class BodyHealthAccess {
    private BodyHealthAccess() {
    }

    /**
     * Returns the effective health, falling back to vanilla health when no active body-health state exists.
     */
    public static float getEffectiveHealth(@Nullable LivingEntity entity) {
        return getEffectiveHealth(entity, entity == null ? 0.0F : entity.m_21223_());
    }

    /**
     * Returns body-health's total health if an active state already exists; otherwise returns the fallback.
     */
    public static float getEffectiveHealth(@Nullable LivingEntity entity, float fallback) {
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
        return state == null ? fallback : state.getTotalHealth();
    }

    /**
     * Entity variant of {@link #getEffectiveHealth(LivingEntity, float)}.
     */
    public static float getEffectiveHealth(@Nullable Entity entity, float fallback) {
        return entity instanceof LivingEntity living ? getEffectiveHealth(living, fallback) : fallback;
    }

    /**
     * Returns the effective maximum health, falling back to vanilla max health when no active body-health state exists.
     */
    public static float getEffectiveMaxHealth(@Nullable LivingEntity entity) {
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
        // With no active state, a null entity gives 0 and any other entity its vanilla max health.
        return state == null ? entity == null ? 0.0F : entity.m_21233_() : state.getTotalMaxHealth();
    }

    /**
     * True when the entity's effective recoverable health is already full.
     */
    public static boolean isEffectivelyAtFullHealth(@Nullable LivingEntity entity) {
        return isEffectivelyAtFullRecoverableHealth(entity, true);
    }

    /**
     * Players qualify whenever the rules are enabled; other entities also need a compatible entity
     * profile.
     */
    public static boolean isBodyHealthActiveFor(@Nullable LivingEntity entity) {
        return entity != null && BodyHealthRules.isEnabled(entity)
                && (entity instanceof Player || BodyHealthEntityProfile.isCompatible(entity));
    }

    /**
     * True when the entity's effective recoverable health is full.
     */
    public static boolean isEffectivelyAtFullRecoverableHealth(@Nullable LivingEntity entity, boolean countRevivableParts) {
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
        if (state != null) {
            return !state.hasAnyRecoverableDamage(countRevivableParts);
        }
        // The 0.0001 tolerance counts health within a rounding step of max as full, e.g. 19.99995
        // against 20.
        return entity != null && entity.m_21223_() + 0.0001F >= entity.m_21233_();
    }

    /**
     * True when any part of the entity's active state is at zero.
     */
    public static boolean hasAnyZeroPart(@Nullable LivingEntity entity) {
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
        return state != null && state.hasAnyZeroPart();
    }

    public static void rescaleExistingEntityStateToCurrentMaxHealth(@Nullable LivingEntity entity) {
        // Players and the client side are skipped, so only non-player states that already exist on
        // the server get rescaled.
        if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_()) {
            return;
        }
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
        if (state == null) {
            return;
        }
        BodyHealthProfile profile = BodyHealthProfile.fromEntity(entity);
        // Returning when the max already matches avoids a rescale and a sync on every call.
        if (state.matchesMaxHealth(profile)) {
            return;
        }
        state.rescaleMaxHealth(profile);
        // Sync after rescaling so the stored and the synced state both carry the new maximums.
        BodyHealthStateService.syncBodyAndPlayerState(entity, state);
    }

    /**
     * Returns whether the given player part is usable: true unless body health is enabled and the part is zeroed.
     */
    public static boolean isPartUsable(@Nullable Player player, @Nullable BodyPart part) {
        // The cast selects the LivingEntity overload; without it this call would resolve to itself
        // and recurse.
        return isPartUsable((LivingEntity) player, part);
    }

    /**
     * Returns whether the given living entity part is usable: true unless body health is enabled and the part is zeroed.
     */
    public static boolean isPartUsable(@Nullable LivingEntity entity, @Nullable BodyPart part) {
        if (entity == null || part == null) {
            return true;
        }
        if (!BodyHealthRules.isEnabled(entity)) {
            return true;
        }
        PlayerBodyHealthState state = getState(entity);
        // A missing or uninitialized state counts as usable, so parts are only blocked once
        // tracking has data.
        return state == null || !state.isInitialized() || !state.isPartZero(part);
    }

    /**
     * Returns the state used by client/render overlays.
     */
    @javax.annotation.Nullable
    public static PlayerBodyHealthState getDisplayState(@javax.annotation.Nullable LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        // On the client the locally held state is shown whenever it is initialized; the enabled
        // check applies only on the server.
        if (entity.m_9236_().m_5776_()) {
            PlayerBodyHealthState state = getState(entity);
            return state != null && state.isInitialized() ? state : null;
        }
        return !BodyHealthRules.isEnabled(entity) ? null : BodyHealthStateService.getExistingActiveState(entity);
    }

    @Nullable
    public static PlayerBodyHealthState getState(@Nullable Player player) {
        return player == null ? null : BodyHealthStateRepository.get(player);
    }

    @Nullable
    public static PlayerBodyHealthState getState(@Nullable LivingEntity entity) {
        // Players read from the player repository; every other entity reads from the entity state
        // store.
        return entity instanceof Player player ? getState(player) : BodyHealthEntityStateStore.getState(entity);
    }

    /**
     * Returns an already-initialized state, or null. This does not create defaults.
     */
    @Nullable
    public static PlayerBodyHealthState getOrCreateState(@Nullable Player player) {
        if (player == null || !BodyHealthRules.isEnabled(player)) {
            return null;
        }
        PlayerBodyHealthState state = getState(player);
        return state == null || !state.isInitialized() ? null : state;
    }

    /**
     * Returns an already-initialized state for any living entity, or null. This does not create defaults.
     */
    @Nullable
    public static PlayerBodyHealthState getOrCreateState(@Nullable LivingEntity entity) {
        if (entity instanceof Player player) {
            return getOrCreateState(player);
        }
        if (entity == null || !BodyHealthRules.isEnabled(entity)) {
            return null;
        }
        PlayerBodyHealthState state = getState(entity);
        return state == null || !state.isInitialized() ? null : state;
    }
}
