/*
 * Routes the auto-target candidate check through JjaCombatTargetingApi. The wrapped check is
 * passed as a lambda with the same world, source and inspected entity, so it runs only if the
 * targeting API invokes it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SetTargetProcedureHook {
	private SetTargetProcedureHook() {}

	public static boolean resolveAutoTargetCandidate(LevelAccessor world, Entity source, Entity inspectedEntity, Operation<Boolean> original) {
		return JjaCombatTargetingApi.resolveAutoTargetCandidate(inspectedEntity, () -> original.call(world, source, inspectedEntity));
	}
}
