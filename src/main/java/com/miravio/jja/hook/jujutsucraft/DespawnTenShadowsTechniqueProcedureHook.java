/*
 * Asks the untamed summon service whether despawning this entity should bypass capacity
 * accounting, and returns its answer to the procedure.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.megumi.MegumiUntamedSummonService;

import net.minecraft.world.entity.Entity;

public final class DespawnTenShadowsTechniqueProcedureHook {
	private DespawnTenShadowsTechniqueProcedureHook() {
	}

	public static boolean shouldSkipCapacityAccounting(Entity entity) {
		return MegumiUntamedSummonService.shouldSkipCapacityAccounting(entity);
	}
}
