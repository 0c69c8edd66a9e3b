/*
 * Single pass-through from a domain-block procedure to MegumiShadowService.useShadowFloorForDomain
 * for the given entity, with no checks of its own.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowService;

import net.minecraft.world.entity.Entity;

public final class GetDomainBlockProcedureHook {
	private GetDomainBlockProcedureHook() {
	}

	public static void replaceChimeraShadowGardenFloor(Entity entity) {
		MegumiShadowService.useShadowFloorForDomain(entity);
	}
}
