/*
 * Answers whether a server player's base technique efficiency progress reaches 0.2. The progress
 * is computed by CursePowerScalingRules from the player's technique use count and the
 * JUJUTSUUPGRADEDIFFICULTY game rule value.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.CursePowerScalingRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;

public final class RctAutoCeEfficiencyGate {
	/**
	 * The threshold is inclusive, so progress of exactly 0.2 passes.
	 */
	static final double REQUIRED_PROGRESS = 0.2D;

	private RctAutoCeEfficiencyGate() {
	}

	/**
	 * A null player or missing player variables counts as not efficient enough instead of
	 * throwing.
	 */
	public static boolean hasRequiredEfficiency(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		if (variables == null) {
			return false;
		}
		return hasRequiredEfficiency(
				variables.PlayerTechniqueUsedNumber,
				player.m_9236_().m_46469_().m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY)
		);
	}

	/**
	 * Takes raw values, so the check can run without a player object.
	 */
	static boolean hasRequiredEfficiency(double playerTechniqueUsedNumber, int jujutsuUpgradeDifficulty) {
		return resolveEfficiencyProgress(playerTechniqueUsedNumber, jujutsuUpgradeDifficulty) >= REQUIRED_PROGRESS;
	}

	static double resolveEfficiencyProgress(double playerTechniqueUsedNumber, int jujutsuUpgradeDifficulty) {
		return CursePowerScalingRules.resolveBaseTechniqueEfficiencyProgress(
				playerTechniqueUsedNumber,
				jujutsuUpgradeDifficulty
		);
	}
}
