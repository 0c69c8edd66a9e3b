/*
 * Both hooks delegate: duration goes to DomainCounters.countDurationEffect, and range goes to
 * DomainRadius.activeRange with a fixed third argument of 1.0.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class RozetsuDomainExpansionActiveProcedureAdapter {
	private RozetsuDomainExpansionActiveProcedureAdapter() {
	}

	public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect mobEffect,
			MobEffectInstance originalEffectInstance) {
		return DomainCounters.countDurationEffect(livingEntity, mobEffect, originalEffectInstance);
	}

	public static double adjustDomainRange(LivingEntity livingEntity, double originalDistance) {
		return DomainRadius.activeRange(livingEntity, originalDistance, 1.0);
	}

}
