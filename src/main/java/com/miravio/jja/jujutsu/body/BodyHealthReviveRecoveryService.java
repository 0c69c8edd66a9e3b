/*
 * Brings zero-health parts of an existing active state back using restoredHealth, then syncs the
 * result.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

final class BodyHealthReviveRecoveryService {

	private BodyHealthReviveRecoveryService() {
	}

	static boolean restoreExistingZeroParts(LivingEntity entity, float restoredHealth) {
		LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
		// A missing entity or state, or a restoredHealth that is 0, negative or NaN, returns false
		// without touching the state.
		return livingEntity == null || state == null || !(restoredHealth > 0.0F) ? false : applyRecovery(livingEntity, state, BodyHealthStateMutations.restoreZeroParts(state, restoredHealth));
	}

	private static boolean applyRecovery(LivingEntity livingEntity, @Nullable PlayerBodyHealthState state, boolean changed) {
		if (state == null) {
			return false;
		}
		// The vanilla projection is resynced only on change, but the body and player state sync
		// always runs.
		if (changed) {
			BodyHealthVanillaDataService.syncProjection(livingEntity, state);
		}
		BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
		return changed;
	}
}
