/*
 * Bridges the revive flow and the body-health system for server players. While a player waits for
 * revive, the health set through m_21153_ is held at the waiting amount, capped at m_21233_(),
 * then pushed to trackers and to the player's state sync. Entering the wait calls
 * setPositivePartsHealth with 1. Completion ensures the mode, optionally raises every part to at
 * least 1, syncs vanilla health to the sentinel and then runs both syncs. Every public method
 * tolerates a null player.
 */
package com.miravio.jja.feature.player.revive;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthModeService;
import com.miravio.jja.feature.player.health.body.BodyHealthMutationService;
import com.miravio.jja.feature.player.health.body.BodyHealthRules;
import com.miravio.jja.feature.player.health.body.BodyHealthSyncService;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.feature.player.state.JjaPlayerStateSync;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class JjaReviveBodyHealthCompat {
	private JjaReviveBodyHealthCompat() {
	}

	public static boolean applyWaitingHealth(@Nullable ServerPlayer player, float waitingHealth) {
		return holdWaitingVanillaHealth(player, waitingHealth);
	}

	/**
	 * Behaves exactly like applyWaitingHealth. Both return true only when health was actually set
	 * and synced.
	 */
	public static boolean refreshWaitingHealth(@Nullable ServerPlayer player, float waitingHealth) {
		return holdWaitingVanillaHealth(player, waitingHealth);
	}

	public static void prepareWaitingEntry(@Nullable ServerPlayer player) {
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}
		BodyHealthMutationService.setPositivePartsHealth(player, 1.0F);
	}

	public static boolean isRecoveryComplete(@Nullable ServerPlayer player) {
		return BodyHealthAccess.isEffectivelyAtFullHealth(player);
	}

	public static boolean isBodyHealthActive(@Nullable ServerPlayer player) {
		PlayerBodyHealthState state = BodyHealthAccess.getState(player);
		// Requires all three conditions: rules enable body health for the player, a state exists,
		// and that state is initialized.
		return BodyHealthRules.isEnabled(player) && state != null && state.isInitialized();
	}

	public static float getEffectiveHealth(@Nullable ServerPlayer player) {
		return player == null ? 0.0F : BodyHealthAccess.getEffectiveHealth(player);
	}

	public static void onReviveComplete(@Nullable ServerPlayer player, boolean applyMinimumGuarantee) {
		if (player == null) {
			return;
		}
		// If ensureMode gives no state, the method returns without touching health or sending any
		// sync.
		PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
		if (state == null) {
			return;
		}
		if (applyMinimumGuarantee) {
			BodyHealthMutationService.ensureAllPartsHealthAtLeast(player, 1.0F);
		}
		BodyHealthMutationService.syncVanillaHealthToSentinel(player, state);
		// Both syncs run after every health change above, so trackers and the player receive the
		// final values.
		BodyHealthSyncService.syncTrackingState(player);
		JjaPlayerStateSync.sync(player);
	}

	public static void reapplyWaitingState(@Nullable ServerPlayer player) {
		// Only players the revive flow reports as waiting get their pose and health reapplied. A
		// waiting health of 0 or less makes the refresh a no-op that returns false.
		if (player == null || !ReviveFlowService.isWaiting(player)) {
			return;
		}
		ReviveEffectService.applyWaitingPose(player);
		refreshWaitingHealth(player, ReviveFlowService.getWaitingHealth(player));
	}

	private static boolean holdWaitingVanillaHealth(@Nullable ServerPlayer player, float waitingHealth) {
		if (player == null || player.m_9236_().m_5776_() || waitingHealth <= 0.0F) {
			return false;
		}
		// ensureMode runs before health is set, and a null result aborts with false, so no health
		// is written without a state.
		PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
		if (state == null) {
			return false;
		}
		// Example: a waiting health of 30 with m_21233_() at 20 sets 20, while 4 sets 4.
		player.m_21153_(Math.min(waitingHealth, player.m_21233_()));
		BodyHealthSyncService.syncTrackingState(player);
		JjaPlayerStateSync.sync(player);
		return true;
	}
}
