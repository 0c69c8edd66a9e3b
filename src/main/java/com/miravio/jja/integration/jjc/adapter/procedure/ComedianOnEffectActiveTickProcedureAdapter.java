/*
 * Supplies health readings, a heal hook and a technique check to a per-tick effect procedure.
 * Living entities go through the body-health system, and any other entity gets back the caller's
 * own comparison value. Condition health differs from effective health only when some body part is
 * at zero, where it is capped at half the effective maximum.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ComedianOnEffectActiveTickProcedureAdapter {
	private static final int TAKABA_TECHNIQUE_ID = 17;

	private ComedianOnEffectActiveTickProcedureAdapter() {
	}

	public static float getEffectiveHealth(Entity entity, float comparisonHealth) {
		return entity instanceof LivingEntity living ? BodyHealthQuery.effectiveHealth(living) : comparisonHealth;
	}

	public static float getConditionHealth(Entity entity, float comparisonHealth) {
		if (!(entity instanceof LivingEntity living)) {
			return comparisonHealth;
		}
		float effectiveHealth = BodyHealthQuery.effectiveHealth(living);
		// Example: effective health 30 with effective max 40 and a zeroed part gives min(30, 20) =
		// 20, while effective health 18 stays 18.
		return BodyHealthQuery.hasAnyZeroPart(living)
				? Math.min(effectiveHealth, BodyHealthQuery.effectiveMaxHealth(living) * 0.5f)
				: effectiveHealth;
	}

	public static float getEffectiveMaxHealth(Entity entity, float comparisonHealth) {
		return entity instanceof LivingEntity living ? BodyHealthQuery.effectiveMaxHealth(living) : comparisonHealth;
	}

	public static void afterSelfHeal(LivingEntity entity, float healAmount) {
		BodyHealthMutation.applySetHealthHeal(entity, healAmount, BodyHealthHealContext.comedian());
	}

	public static boolean hasTakabaTechnique(Entity entity, boolean fallback) {
		// A true fallback short-circuits, so the ownership lookup for id 17 runs only when the
		// caller's own check failed.
		return fallback || TechniqueOwnership.hasTechnique(entity, TAKABA_TECHNIQUE_ID);
	}
}
