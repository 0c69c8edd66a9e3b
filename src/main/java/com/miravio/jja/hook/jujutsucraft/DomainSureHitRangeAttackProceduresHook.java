/*
 * Two pass-through calls that open and close a domain attack scope for the given entity in
 * JjaTechniqueAttackContext. Each forwards the entity as is, and the class adds no checks or
 * state.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;

import net.minecraft.world.entity.Entity;

public final class DomainSureHitRangeAttackProceduresHook {
	private DomainSureHitRangeAttackProceduresHook() {
	}

	public static void enterDomainAttackScope(Entity entity) {
		JjaTechniqueAttackContext.enterDomainAttackScope(entity);
	}

	public static void exitDomainAttackScope(Entity entity) {
		JjaTechniqueAttackContext.exitDomainAttackScope(entity);
	}
}
