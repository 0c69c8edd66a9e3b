/*
 * Adjusts the physical gifted effect's tick. Water running is allowed only for complete physical
 * gifted, and the complete-gift regeneration is forwarded to
 * PlayerPhysicalAbilityProcedureAdapter.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PhysicalGiftedEffectOnEffectActiveTickProcedureAdapter {
	private PhysicalGiftedEffectOnEffectActiveTickProcedureAdapter() {
	}

	public static boolean shouldAllowWaterRun(boolean originalResult, Entity entity) {
		// A false original result or an entity that is not living returns false without looking up
		// the effect; otherwise the effect instance read from the entity decides.
		if (originalResult && entity instanceof LivingEntity livingEntity) {
			MobEffectInstance effect = livingEntity
					.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
			return PlayerPhysicalAbilityProcedureAdapter.hasCompletePhysicalGifted(effect);
		}
		return false;
	}

	public static void applyCompletePhysicalGiftedRegeneration(Entity entity) {
		PlayerPhysicalAbilityProcedureAdapter.applyCompletePhysicalGiftedRegeneration(entity);
	}
}
