/*
 * Passes the entity, its player variables and the finger's assigned queued change to
 * JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment, so that curse power change is recovered
 * there.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class SukunaFingerFoodEatenProcedureHook {
	private SukunaFingerFoodEatenProcedureHook() {
	}

	public static void recoverCursedSpiritFingerPower(Entity entity, JujutsucraftModVariables.PlayerVariables playerData, double assignedQueuedChange) {
		JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(entity, playerData, assignedQueuedChange);
	}
}
