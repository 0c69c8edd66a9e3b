/*
 * Passes the player, its variables and the assigned queued change to
 * JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment, so the cost of a bird that was not
 * released is recovered there.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class TechniqueBlackBirdProcedureHook {
	private TechniqueBlackBirdProcedureHook() {}

	public static void recoverUnreleasedBirdCost(Entity player, JujutsucraftModVariables.PlayerVariables playerData, double assignedQueuedChange) {
		JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(player, playerData, assignedQueuedChange);
	}
}
