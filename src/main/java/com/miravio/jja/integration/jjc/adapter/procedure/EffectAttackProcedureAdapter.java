/*
 * Adjusts effects applied by an attack through CursedToolTechniqueDisruptionService and widens a
 * technique check with TechniqueOwnership. resolveTechniqueDisruptionEffect chooses the effect to
 * apply, afterTechniqueDisruptionEffect passes the attempt on to the service, and
 * hasKashimoTechnique ORs the caller's own result with an ownership lookup.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.TechniqueOwnership;
import com.miravio.jja.jujutsu.ct.activation.disruption.CursedToolTechniqueDisruptionService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectAttackProcedureAdapter {
	private static final int KASHIMO_TECHNIQUE_ID = 7;

	private EffectAttackProcedureAdapter() {
	}

	public static MobEffectInstance resolveTechniqueDisruptionEffect(Entity source, MobEffectInstance effectInstance) {
		MobEffectInstance adjustedEffect = CursedToolTechniqueDisruptionService.resolveAppliedEffect(source, effectInstance);
		// When the service returns null, a new instance of the original's m_19544_ effect with a
		// duration of 0 is returned instead, so this method never returns null.
		return adjustedEffect != null ? adjustedEffect : new MobEffectInstance(effectInstance.m_19544_(), 0);
	}

	public static void afterTechniqueDisruptionEffect(Entity source, LivingEntity target, MobEffectInstance effectInstance) {
		CursedToolTechniqueDisruptionService.handleAttemptedEffect(source, target, effectInstance);
	}

	/**
	 * Short-circuits: a true original skips the lookup; otherwise the result is whether the entity
	 * owns technique KASHIMO_TECHNIQUE_ID.
	 */
	public static boolean hasKashimoTechnique(Entity entity, boolean original) {
		return original || TechniqueOwnership.hasTechnique(entity, KASHIMO_TECHNIQUE_ID);
	}
}
