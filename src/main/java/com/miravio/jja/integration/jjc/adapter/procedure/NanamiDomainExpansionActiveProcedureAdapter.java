/*
 * Forwards Nanami's domain hooks to shared domain code. The duration hook returns the effect
 * instance DomainCounters produces. The range hook returns DomainRadius.activeRange for the
 * incoming radius, always with 1.0 as the third argument.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class NanamiDomainExpansionActiveProcedureAdapter {
	private NanamiDomainExpansionActiveProcedureAdapter() {
	}

	public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity,
			MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
	}

	public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
		// The radius reaches DomainRadius unchanged; this adapter only adds the fixed 1.0
		// argument.
		return DomainRadius.activeRange(livingEntity, radius, 1.0D);
	}
}
