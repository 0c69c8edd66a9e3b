/*
 * Routes a curse energy change for an entity to the curse energy API and returns whether it was
 * handled.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class ChangeCurseEnergyProcedureHook {
	
	private ChangeCurseEnergyProcedureHook() {
	}
	
	public static boolean routeCursePowerChange(Entity entity, double energyChange) {
		// A zero change does nothing but still returns true for a non-null entity, and a null
		// entity returns false.
		if (entity == null || energyChange == 0.0D) {
			return entity != null;
		}
		JujutsucraftModVariables.PlayerVariables playerVariables =
				JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		if (playerVariables == null) {
			return false;
		}
		// Negative changes become a positive queued raw spend, so -30 queues 30. Positive changes
		// go to recoverPowerAndSync.
		if (energyChange < 0.0D) {
			JjaCurseEnergyApi.queueRawSpend(playerVariables, -energyChange);
			return true;
		}
		JjaCurseEnergyApi.recoverPowerAndSync(entity, playerVariables, energyChange);
		return true;
	}
}
