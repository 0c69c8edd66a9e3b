/*
 * Forwards guard decisions. shouldBypassGuard returns GuardBypassRules' verdict for the entity and
 * source. recordGuardSuccess records the pair in GuardDamageRouteContext only when the guard
 * succeeded, so a failed guard leaves that context untouched.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.guard.GuardBypassRules;
import com.miravio.jja.feature.combat.guard.GuardDamageRouteContext;

import net.minecraft.world.entity.Entity;

public final class LogicGuardSuccessProcedureHook {
	private LogicGuardSuccessProcedureHook() {
	}

	public static boolean shouldBypassGuard(Entity entity, Entity sourceEntity) {
		return GuardBypassRules.shouldBypassJujutsucraftGuard(entity, sourceEntity);
	}

	public static void recordGuardSuccess(Entity entity, Entity sourceEntity, boolean success) {
		if (success) {
			GuardDamageRouteContext.record(entity, sourceEntity);
		}
	}
}
