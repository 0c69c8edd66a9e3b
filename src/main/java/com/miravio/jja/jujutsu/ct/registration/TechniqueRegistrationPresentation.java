/*
 * Thin static facade that forwards registration cost display and domain lifecycle checks to the
 * activation services, passing every argument unchanged.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.activation.TechniqueDisplayCostAdjustmentService;
import com.miravio.jja.jujutsu.ct.jjc.activation.TechniqueSelectionEffectRules;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.server.level.ServerPlayer;

final class TechniqueRegistrationPresentation {
	private TechniqueRegistrationPresentation() {
	}

	static double displayedCost(
			ServerPlayer player,
			JjcPlayerState state,
			double cost,
			int techniqueId,
			int selectId,
			String name) {
		// The service's adjusted cost is returned as is; the raw cost is only one of its inputs.
		return TechniqueDisplayCostAdjustmentService.resolveRegistrationDisplayedCost(
				player, state, cost, techniqueId, selectId, name);
	}

	/**
	 * The result rests wholly on the selection rules service.
	 */
	static boolean isDomainLifecycleSelectionUsable(int selectId, boolean domainExpansion) {
		return TechniqueSelectionEffectRules.isDomainLifecycleSelectionUsable(selectId, domainExpansion);
	}
}
