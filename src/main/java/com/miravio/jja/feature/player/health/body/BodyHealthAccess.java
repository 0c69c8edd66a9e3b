/*
 * Answers health and body-part questions about a living entity, preferring its tracked body-health
 * state and falling back to the entity's own values when no state exists. Players get their state
 * from JjaPlayerStateApi and other entities from BodyHealthEntityStateStore. The health getters
 * read only states that BodyHealthStateService reports as existing and active, while the
 * part-usability and state getters also require an initialized state. Nothing here creates a
 * state; callers get null or a fallback instead.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthAccess {
	private BodyHealthAccess() {
	}

	public static float getEffectiveHealth(@Nullable LivingEntity entity) {
		return getEffectiveHealth(entity, entity == null ? 0.0F : entity.m_21223_());
	}

	/**
	 * Returns the sum of all part healths when an active state exists, otherwise fallbackHealth
	 * unchanged.
	 */
	public static float getEffectiveHealth(@Nullable LivingEntity entity, float fallbackHealth) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
		return state == null ? fallbackHealth : state.getTotalHealth();
	}

	public static float getEffectiveHealth(@Nullable Entity entity, float fallbackHealth) {
		return entity instanceof LivingEntity living ? getEffectiveHealth(living, fallbackHealth) : fallbackHealth;
	}

	public static float getEffectiveMaxHealth(@Nullable LivingEntity entity) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
		// With no active state, a null entity yields 0 and any other entity yields
		// entity.m_21233_(); with a state, the total of part maximums is used.
		return state == null ? entity == null ? 0.0F : entity.m_21233_() : state.getTotalMaxHealth();
	}

	public static boolean isEffectivelyAtFullHealth(@Nullable LivingEntity entity) {
		return isEffectivelyAtFullRecoverableHealth(entity, true);
	}

	/**
	 * Non-player entities also need a compatible BodyHealthEntityProfile, so enabled rules alone
	 * do not activate tracking for them.
	 */
	public static boolean isBodyHealthActiveFor(@Nullable LivingEntity entity) {
		return entity != null
				&& BodyHealthRules.isEnabled(entity)
				&& (entity instanceof Player || BodyHealthEntityProfile.isCompatible(entity));
	}

	public static boolean isEffectivelyAtFullRecoverableHealth(
			@Nullable LivingEntity entity,
			boolean requireAllBodyPartsRecoverable) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
		if (state == null) {
			// The 0.0001 tolerance absorbs float rounding: 19.99995 against a maximum of 20 gives
			// 20.00005 >= 20 and counts as full.
			return entity != null && entity.m_21223_() + 1.0E-4F >= entity.m_21233_();
		}

		// With a state, fullness means no recoverable damage; the flag is passed through to decide
		// how parts are weighed.
		return !state.hasAnyRecoverableDamage(requireAllBodyPartsRecoverable);
	}

	public static boolean hasAnyZeroPart(@Nullable LivingEntity entity) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
		return state != null && state.hasAnyZeroPart();
	}

	public static void rescaleExistingEntityStateToCurrentMaxHealth(@Nullable LivingEntity entity) {
		// Players and entities for which entity.m_9236_().m_5776_() is true are never rescaled
		// here.
		if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_()) {
			return;
		}

		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(entity);
		if (state == null) {
			return;
		}

		BodyHealthProfile profile = BodyHealthProfile.fromEntity(entity);
		// Skipping the rescale when maximums already match avoids a needless sync each call.
		if (state.matchesMaxHealth(profile)) {
			return;
		}

		state.rescaleMaxHealth(profile);
		// The rescaled state is pushed through the service so stored and synced copies agree.
		BodyHealthStateService.syncBodyAndPlayerState(entity, state);
	}

	public static boolean isPartUsable(@Nullable Player player, @Nullable BodyPart part) {
		return isPartUsable((LivingEntity) player, part);
	}

	public static boolean isPartUsable(@Nullable LivingEntity entity, @Nullable BodyPart part) {
		// Defaults to usable when anything is missing: a null entity or part, or disabled rules,
		// always yields true.
		if (entity == null || part == null || !BodyHealthRules.isEnabled(entity)) {
			return true;
		}

		PlayerBodyHealthState state = getState(entity);
		// Only an initialized state whose part sits at zero makes the part unusable.
		return state == null || !state.isInitialized() || !state.isPartZero(part);
	}

	@Nullable
	public static PlayerBodyHealthState getDisplayState(@Nullable LivingEntity entity) {
		if (entity == null) {
			return null;
		}

		// On this branch the stored state is shown if initialized, without checking whether the
		// rules are enabled.
		if (entity.m_9236_().m_5776_()) {
			PlayerBodyHealthState state = getState(entity);
			return state != null && state.isInitialized() ? state : null;
		}

		return BodyHealthRules.isEnabled(entity) ? BodyHealthStateService.getExistingActiveState(entity) : null;
	}

	@Nullable
	public static PlayerBodyHealthState getState(@Nullable Player player) {
		return player == null ? null : JjaPlayerStateApi.getBodyHealthState(player);
	}

	@Nullable
	public static PlayerBodyHealthState getState(@Nullable LivingEntity entity) {
		return entity instanceof Player player ? getState(player) : BodyHealthEntityStateStore.getState(entity);
	}

	/**
	 * Despite the name, no state is created: it returns the player's existing state only when
	 * rules are enabled and the state is initialized.
	 */
	@Nullable
	public static PlayerBodyHealthState getOrCreateState(@Nullable Player player) {
		if (player == null || !BodyHealthRules.isEnabled(player)) {
			return null;
		}

		PlayerBodyHealthState state = getState(player);
		return state == null || !state.isInitialized() ? null : state;
	}

	@Nullable
	public static PlayerBodyHealthState getOrCreateState(@Nullable LivingEntity entity) {
		// Players are routed first so they use JjaPlayerStateApi rather than the entity store.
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
