/*
 * Narrows the Physical Gifted effect's tick behaviour: water running needs the complete form of
 * that effect, and regeneration is delegated to PlayerPhysicalAbilityProcedureHook.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PhysicalGiftedEffectOnEffectActiveTickProcedureHook {
	private PhysicalGiftedEffectOnEffectActiveTickProcedureHook() {
	}

	/**
	 * Only ever narrows the original answer. A false original or a non-living entity yields false.
	 */
	public static boolean shouldAllowWaterRun(boolean original, Entity entity) {
		if (!original) {
			return false;
		}
		if (!(entity instanceof LivingEntity livingEntity)) {
			return false;
		}
		// The completeness check is left to PlayerPhysicalAbilityProcedureHook, so both hooks
		// share one rule.
		MobEffectInstance physicalGiftedEffect = livingEntity
				.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
		return PlayerPhysicalAbilityProcedureHook.hasCompletePhysicalGifted(physicalGiftedEffect);
	}

	public static void applyCompletePhysicalGiftedRegeneration(Entity entity) {
		PlayerPhysicalAbilityProcedureHook.applyCompletePhysicalGiftedRegeneration(entity);
	}
}
