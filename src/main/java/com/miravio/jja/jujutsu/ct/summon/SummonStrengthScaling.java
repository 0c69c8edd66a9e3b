/*
 * Derives summon strength from the owner's attack attribute plus a bonus from one of its effects,
 * and turns that strength into a clamped effect amplifier.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

final class SummonStrengthScaling {
	private SummonStrengthScaling() {
	}

	/**
	 * For example, attack 6 with amplifier 1 and coefficient 0.5 gives (6 + 1*3) * 0.5 = 4.5. A
	 * non-living owner or a missing attribute contributes 0 attack.
	 */
	static double resolveStrengthRoot(Entity owner, double coefficient) {
		double ownerAttack = 0.0;
		if (owner instanceof LivingEntity livingOwner) {
			AttributeInstance attackDamage =
					livingOwner.m_21051_(Attributes.f_22281_);
			ownerAttack = attackDamage == null ? 0.0 : attackDamage.m_22115_();
		}
		return (ownerAttack + damageBoostAmplifier(owner) * 3.0) * coefficient;
	}

	/**
	 * Rounds strength * boostScale and adds it to nativeBoost, never going below 0. For example,
	 * 4.5 * 0.5 = 2.25 rounds to 2, and with nativeBoost 1 the result is 3.
	 */
	static int resolveDamageBoostAmplifier(double strength, int nativeBoost,
			double boostScale) {
		return Math.max(0,
				nativeBoost + (int) Math.round(strength * boostScale));
	}

	/**
	 * Returns 0 for non-living entities or when the effect is absent, and a negative stored
	 * amplifier also reads as 0.
	 */
	static int damageBoostAmplifier(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			MobEffectInstance effect =
					livingEntity.m_21124_(MobEffects.f_19600_);
			return effect == null ? 0 : Math.max(effect.m_19564_(), 0);
		}
		return 0;
	}
}
