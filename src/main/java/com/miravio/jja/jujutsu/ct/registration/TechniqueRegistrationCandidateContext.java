/*
 * Inputs shared by every candidate source: the player, its curse technique id, its state, and
 * whether active domain expansion selection is allowed. Player and state must be non-null, and the
 * three-argument form leaves that flag false.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

record TechniqueRegistrationCandidateContext(
		ServerPlayer player,
		int curseTechniqueId,
		JjcPlayerState playerVariables,
		boolean allowActiveDomainExpansionSelection) {
	public TechniqueRegistrationCandidateContext(
			ServerPlayer player,
			int curseTechniqueId,
			JjcPlayerState playerVariables) {
		this(player, curseTechniqueId, playerVariables, false);
	}

	public TechniqueRegistrationCandidateContext {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(playerVariables, "playerVariables");
	}
}
