/*
 * Supplies hooks for the native domain-active script. A skill-domain lookup layers a
 * virtual-execution override over a Kenjaku native-id resolution. A pair of calls marks the start
 * and end of each domain-active tick in the assigned execution scope, with the world passed only
 * on entry.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainAssignedExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainVirtualExecutionScope;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuDomainService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Adjacent-script adapters for the native "Domain Active Procedure" script.
 */
public final class DomainActiveProcedureAdapter {
	private DomainActiveProcedureAdapter() {
	}

	/**
	 * The virtual scope wins whenever it returns something other than the original value. Only
	 * when it returns the original does the Kenjaku service decide, so a virtual result that
	 * happens to equal the original still falls through. Double.compare treats NaN as equal to NaN
	 * and tells 0.0 apart from -0.0.
	 */
	public static double resolveSkillDomain(Entity entity, String key, double original) {
		double virtualValue = DomainVirtualExecutionScope.resolveVirtualSkillDomain(entity, key, original);
		if (Double.compare(virtualValue, original) != 0) {
			return virtualValue;
		}
		return KenjakuDomainService.resolveNativeDomainActiveId(entity, key, original);
	}

	public static void enterDomainActiveTick(LevelAccessor world, Entity entity) {
		DomainAssignedExecutionScope.enterDomainActiveTick(world, entity);
	}

	public static void exitDomainActiveTick(Entity entity) {
		DomainAssignedExecutionScope.exitDomainActiveTick(entity);
	}
}
