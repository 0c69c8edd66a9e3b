/*
 * Reports the body-health system's effective health for living entities and returns the caller's
 * comparison value unchanged for any other entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CursedTechniqueOgiProcedureAdapter {
	private CursedTechniqueOgiProcedureAdapter() {
	}

	public static float getEffectiveHealth(Entity entity, float comparisonHealth) {
		return entity instanceof LivingEntity living ? BodyHealthQuery.effectiveHealth(living) : comparisonHealth;
	}
}
