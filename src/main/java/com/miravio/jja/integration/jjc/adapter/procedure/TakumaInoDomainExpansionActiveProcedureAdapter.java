/*
 * Adjusts an active Takuma Ino domain: DomainCounters produces the duration effect instance, and
 * DomainRadius computes the active range.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

@SuppressWarnings("unused")
public final class TakumaInoDomainExpansionActiveProcedureAdapter {
	private TakumaInoDomainExpansionActiveProcedureAdapter() {}

	public static MobEffectInstance adjustDomainDuration(LivingEntity entity, MobEffect effect, MobEffectInstance vanilla) {
		return DomainCounters.countDurationEffect(entity, effect, vanilla);
	}

	/**
	 * The third argument to activeRange is fixed at 1D here; the caster and the procedure's own
	 * range are passed ahead of it.
	 */
	public static double adjustDomainRange(LivingEntity caster, double vanilla) {
		return DomainRadius.activeRange(caster, vanilla, 1D);
	}
}
