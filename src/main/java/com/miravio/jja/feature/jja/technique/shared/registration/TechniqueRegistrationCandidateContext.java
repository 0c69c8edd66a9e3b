package com.miravio.jja.feature.jja.technique.shared.registration;

import java.util.Objects;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;

/**
 * Context passed to technique-registration candidate sources.
 *
 * @param player current player
 * @param curseTechniqueId curse technique id
 * @param playerVariables current player-variable state
 * @param allowActiveDomainExpansionSelection whether active domain-expansion probes are allowed
 */
public record TechniqueRegistrationCandidateContext(
        ServerPlayer player,
        int curseTechniqueId,
        JujutsucraftModVariables.PlayerVariables playerVariables,
        boolean allowActiveDomainExpansionSelection
) {
	public TechniqueRegistrationCandidateContext(
	        ServerPlayer player,
	        int curseTechniqueId,
	        JujutsucraftModVariables.PlayerVariables playerVariables
	) {
		// This form always disallows active domain-expansion probes.
		this(player, curseTechniqueId, playerVariables, false);
	}

	/**
	 * Player and variables must be non-null. The curse technique id is not range-checked.
	 */
	public TechniqueRegistrationCandidateContext {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(playerVariables, "playerVariables");
	}
}
