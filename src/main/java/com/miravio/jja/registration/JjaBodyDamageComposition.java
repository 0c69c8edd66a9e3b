/*
 * Connects body-health damage events to Kenjaku body takeover and to technique-charge cancellation
 * by installing a single BodyDamageEffects.Operations adapter.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.body.BodyDamageEffects;
import com.miravio.jja.jujutsu.ct.activation.charge.TechniqueChargeInterruptionService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

final class JjaBodyDamageComposition {
	private JjaBodyDamageComposition() {
	}

	static void install() {
		BodyDamageEffects.install(new BodyDamageEffects.Operations() {
			@Override
			public void onCoreDepleted(LivingEntity entity, DamageSource source) {
				// Core depletion is passed with its damage source to the takeover service, which
				// may mark the body as ready for takeover.
				KenjakuBodyTakeoverService.tryMarkTakeoverReadyBodyFromBodyHealthCoreDepletion(entity, source);
			}

			@Override
			public void onVisibleHealthChanged(LivingEntity entity, float previousHealth, float currentHealth) {
				// Both health values are forwarded so the service can judge whether visible health
				// was lost before it cancels a charge.
				TechniqueChargeInterruptionService.cancelCurrentTechniqueChargeAfterVisibleHealthLoss(
						entity, previousHealth, currentHealth);
			}

			@Override
			public boolean suspendsCoreDeath(LivingEntity entity) {
				// Core death is suspended exactly while KenjakuBodyTakeoverService reports the
				// body as takeover-ready.
				return KenjakuBodyTakeoverService.isTakeoverReadyBody(entity);
			}
		});
	}
}
