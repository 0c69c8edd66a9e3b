/*
 * Gives queued curse power back to the owner of a Ten Shadows summon that died. The owner is
 * looked up by the UUID string the summon stores under OWNER_UUID in its persistent data.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DieTenShadowsTechniqueProcedureHook {
	private DieTenShadowsTechniqueProcedureHook() {
	}

	public static void recoverDespawnedSummonCursePower(LevelAccessor world, Entity summon,
			JujutsucraftModVariables.PlayerVariables playerVariables, double assignedQueuedChange) {
		// A null summon gives a null owner, which is still passed to the recovery call.
		Entity owner = summon == null ? null
				: GetEntityFromUUIDProcedure.execute(world,
						summon.getPersistentData().m_128461_("OWNER_UUID"));
		JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(owner, playerVariables,
				assignedQueuedChange);
	}
}
