/*
 * Turns raw damage amounts into finite, non-negative values for body-health bookkeeping. Every
 * result passes through sanitizeDamage, which maps NaN and infinities to 0 and clamps negatives to
 * 0. The post-hurt fallback additionally runs the amount through the target's armor and then magic
 * absorption.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.combat.damage.LivingEntityDamageAccess;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthDamageAmountResolver {
	private BodyHealthDamageAmountResolver() {
	}

	public static float resolveFinalEventDamage(float eventAmount) {
		return sanitizeDamage(eventAmount);
	}

	public static float resolvePostHurtFallbackDamage(@Nullable LivingEntity target, @Nullable DamageSource damageSource,
			float rawAmount) {
		if (target == null) {
			return 0.0F;
		}
		float amount = sanitizeDamage(rawAmount);
		if (amount <= 0.0F) {
			return 0.0F;
		}
		// A missing source is replaced by target.m_269291_().m_269264_(), so the absorption calls
		// always receive a source.
		DamageSource resolvedSource = damageSource == null ? target.m_269291_().m_269264_() : damageSource;
		// The cast succeeds only if the target's class implements LivingEntityDamageAccess;
		// otherwise a ClassCastException is thrown.
		LivingEntityDamageAccess access = (LivingEntityDamageAccess) target;
		amount = access.jja$getDamageAfterArmorAbsorb(resolvedSource, amount);
		amount = access.jja$getDamageAfterMagicAbsorb(resolvedSource, amount);
		return sanitizeDamage(amount);
	}

	static float resolveAbsorptionAdjustedDamage(float amount, float absorptionAmount) {
		// Example: amount 6 with absorption 4 gives 2, and absorption 10 gives 0. Negative
		// absorption counts as 0, and a NaN amount gives 0.
		return sanitizeDamage(amount) <= 0.0F ? 0.0F : Math.max(sanitizeDamage(amount) - Math.max(absorptionAmount, 0.0F), 0.0F);
	}

	private static float sanitizeDamage(float amount) {
		return Float.isFinite(amount) ? Math.max(amount, 0.0F) : 0.0F;
	}
}
