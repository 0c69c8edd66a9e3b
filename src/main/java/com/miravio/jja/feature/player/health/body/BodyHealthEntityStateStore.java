/*
 * Keeps body-health state for non-player compatible entities as a compound under
 * jjaBodyHealthState in their persistent data. getState decodes a new PlayerBodyHealthState on
 * each call, so edits last only once saveState writes them back. ensureMode clears the data when
 * the feature is off or the entity is incompatible, creates a state from the entity's profile when
 * none is stored, and rescales it when max health no longer matches. writeSyncedState replaces the
 * stored compound with data it receives, or clears it when that data is empty.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthEntityStateStore {
	public static final String KEY_BODY_HEALTH_STATE = "jjaBodyHealthState";

	private BodyHealthEntityStateStore() {
	}

	@Nullable
	static PlayerBodyHealthState getState(@Nullable LivingEntity entity) {
		if (entity == null || entity instanceof Player
				|| !BodyHealthEntityProfile.isCompatible(entity)) {
			return null;
		}
		CompoundTag data = entity.getPersistentData();
		// 10 is the compound tag type id
		if (!data.m_128425_(KEY_BODY_HEALTH_STATE, 10)) {
			return null;
		}
		PlayerBodyHealthState state = new PlayerBodyHealthState();
		state.readFrom(data.m_128469_(KEY_BODY_HEALTH_STATE));
		// A stored compound that decodes as uninitialized counts as absent, so ensureMode rebuilds
		// it.
		return state.isInitialized() ? state : null;
	}

	@Nullable
	static PlayerBodyHealthState ensureMode(@Nullable LivingEntity entity) {
		if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_()) {
			return null;
		}
		if (!BodyHealthRules.isEnabled(entity) || !BodyHealthEntityProfile.isCompatible(entity)) {
			clearState(entity);
			return null;
		}
		PlayerBodyHealthState state = getState(entity);
		BodyHealthProfile profile = BodyHealthProfile.fromEntity(entity);
		// A new state is reset from the profile and saved at once, so later getState calls find
		// it.
		if (state == null) {
			state = new PlayerBodyHealthState();
			state.reset(profile);
			saveState(entity, state);
			return state;
		}
		// Only a max-health mismatch triggers a rescale and a write. A matching state is returned
		// without saving.
		if (!state.matchesMaxHealth(profile)) {
			state.rescaleMaxHealth(profile);
			saveState(entity, state);
		}
		return state;
	}

	static void saveState(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		// Uninitialized states are never written, which matches the initialized check in getState.
		if (entity == null || entity instanceof Player || state == null || !state.isInitialized()) {
			return;
		}
		CompoundTag tag = new CompoundTag();
		state.writeTo(tag);
		entity.getPersistentData().m_128365_(KEY_BODY_HEALTH_STATE, tag);
	}

	public static void writeSyncedState(@Nullable LivingEntity entity,
			@Nullable CompoundTag tag) {
		if (entity == null || entity instanceof Player) {
			return;
		}
		// A null or empty tag clears the stored state instead of storing an empty compound.
		if (tag == null || tag.m_128456_()) {
			clearState(entity);
			return;
		}
		entity.getPersistentData().m_128365_(KEY_BODY_HEALTH_STATE, tag.m_6426_());
	}

	public static void clearState(@Nullable LivingEntity entity) {
		if (entity == null || entity instanceof Player) {
			return;
		}
		entity.getPersistentData().m_128473_(KEY_BODY_HEALTH_STATE);
	}
}
