/*
 * Brings a player's body-health state in line with whether the feature is enabled for that player
 * and with the player's current max-health profile. Tracking and player-state syncs are sent only
 * when something changed. ensureMode is the main entry, and resetForRespawn forces a fresh reset
 * when the feature is enabled.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthModeService {
	private BodyHealthModeService() {
	}

	@Nullable
	public static PlayerBodyHealthState ensureMode(@Nullable ServerPlayer player) {
		if (player == null) {
			return null;
		}
		PlayerBodyHealthState state = BodyHealthAccess.getState(player);
		if (state == null) {
			return null;
		}
		// When the feature is disabled, the state is reset and null is returned, so callers treat
		// the player as having no body-health state.
		if (!BodyHealthRules.isEnabled(player)) {
			ensureDisabled(player, state);
			return null;
		}
		// Syncs go out only when ensureEnabled reports a change, which avoids repeating them on
		// every call.
		if (ensureEnabled(player, state)) {
			BodyHealthSyncService.syncTrackingState(player);
			PlayerStates.sync(player);
		}
		return state;
	}

	static boolean ensureEnabled(Player player, PlayerBodyHealthState state) {
		if (player == null || state == null) {
			return false;
		}
		boolean wasUninitialized = !state.isInitialized();
		BodyHealthProfile profile = BodyHealthProfile.fromPlayer(player);
		// A state that was never initialized is reset from the profile. Later calls rescale only
		// when the stored max health no longer matches the profile.
		if (wasUninitialized) {
			state.reset(profile);
			BodyHealthVanillaDataService.syncProjection(player, state);
			return true;
		}
		if (state.matchesMaxHealth(profile)) {
			return false;
		}
		state.rescaleMaxHealth(profile);
		BodyHealthVanillaDataService.syncProjection(player, state);
		return true;
	}

	public static void resetForRespawn(@Nullable ServerPlayer player) {
		if (player == null || !BodyHealthRules.isEnabled(player)) {
			return;
		}
		PlayerBodyHealthState state = BodyHealthAccess.getState(player);
		if (state == null) {
			return;
		}
		state.reset(BodyHealthProfile.fromPlayer(player));
		BodyHealthVanillaDataService.syncProjection(player, state);
		BodyHealthSyncService.syncTrackingState(player);
		PlayerStates.sync(player);
	}

	static void ensureDisabled(Player player, PlayerBodyHealthState state) {
		// Does nothing for an uninitialized state, so repeated calls while disabled send no syncs.
		// Unlike the enabled paths, it does not call syncProjection.
		if (player == null || state == null || !state.isInitialized()) {
			return;
		}
		state.reset();
		BodyHealthSyncService.syncTrackingState(player);
		PlayerStates.sync(player);
	}
}
