/*
 * For players whose PlayerCurseTechnique is non-zero, periodically passes 1.1 or 0.6 to m_274367_,
 * choosing between them by m_20142_.
 */
package com.miravio.jja.feature.player.mobility;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CTStepHeight {
	private CTStepHeight() {
	}

	public static void apply(Entity entity) {
		if (entity instanceof Player player) {
			JujutsucraftModVariables.PlayerVariables playerVars = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
			if (playerVars == null)
				return;

			// Acts only when f_19797_ is a multiple of 10, e.g. at 0, 10 and 20, skipping the
			// ticks in between.
			if (playerVars.PlayerCurseTechnique != 0.0D && player.f_19797_ % 10 == 0) {
				if (player.m_20142_()) {
					player.m_274367_(1.1F);
				} else {
					player.m_274367_(0.6F);
				}
			}
		}
	}
}
