/*
 * Routes native domain writers. Effect durations are counted through DomainCounters, and the
 * active range is resolved through DomainRadius.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Additive adapters for native domain counter and effect-duration writers.
 */
public final class DomainExpansionTodoActiveProcedureAdapter {
	private DomainExpansionTodoActiveProcedureAdapter() {
	}

	public static MobEffectInstance adjustDomainDuration(LivingEntity entity, MobEffect effect, MobEffectInstance source) {
		return DomainCounters.countDurationEffect(entity, effect, source);
	}

	public static double adjustDomainRange(LivingEntity entity, double original) {
		// The fixed 1.0 is passed as activeRange's third argument alongside the native range.
		return DomainRadius.activeRange(entity, original, 1.0D);
	}
}
