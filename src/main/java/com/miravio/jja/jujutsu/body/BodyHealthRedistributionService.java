/*
 * Spreads a player's health across the active parts again. Only when that changes something does
 * it sync the vanilla projection first and then the body and player state.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.server.level.ServerPlayer;

final class BodyHealthRedistributionService {

	private BodyHealthRedistributionService() {
	}

	static boolean redistributePartHealth(ServerPlayer player) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(player);
		if (!BodyHealthStateMutations.redistributeActivePartHealth(state)) {
			return false;
		}
		BodyHealthVanillaDataService.syncProjection(player, state);
		BodyHealthStateService.syncBodyAndPlayerState(player, state);
		return true;
	}
}
