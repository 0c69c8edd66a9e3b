/*
 * Public entry point for the domain counter operations. Every method forwards its arguments
 * unchanged to the same-named method of the package-private DomainCounterService, which in turn
 * forwards to DEElapsedTicks. No state lives here, so behaviour, call order and edge cases are
 * those of DEElapsedTicks. A signature change in DomainCounterService must be mirrored here.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DomainCounters {
	/**
	 * Static-only holder; the private constructor prevents instances.
	 */
	private DomainCounters() {}

	public static MobEffectInstance countDurationEffect(LivingEntity entity, MobEffect effect) {
		return DomainCounterService.countDurationEffect(entity, effect);
	}

	/**
	 * Passes the caller's original instance through both layers untouched.
	 */
	public static MobEffectInstance countDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DomainCounterService.countDurationEffect(entity, effect, originalEffectInstance);
	}

	public static MobEffectInstance clashDurationEffect(LivingEntity entity, MobEffect effect) {
		return DomainCounterService.clashDurationEffect(entity, effect);
	}

	public static MobEffectInstance clashDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DomainCounterService.clashDurationEffect(entity, effect, originalEffectInstance);
	}

	public static MobEffectInstance thresholdDurationEffect(LivingEntity entity, MobEffect effect) {
		return DomainCounterService.thresholdDurationEffect(entity, effect);
	}

	public static MobEffectInstance thresholdDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DomainCounterService.thresholdDurationEffect(entity, effect, originalEffectInstance);
	}

	public static boolean addNormalizedDurationEffect(LivingEntity entity, MobEffectInstance effect) {
		return DomainCounterService.addNormalizedDurationEffect(entity, effect);
	}

	/**
	 * tick, reset and clear return nothing, so whatever they change is determined inside
	 * DEElapsedTicks.
	 */
	public static void tick(Entity entity) {
		DomainCounterService.tick(entity);
	}

	public static void reset(Entity entity) {
		DomainCounterService.reset(entity);
	}

	public static void clear(Entity entity) {
		DomainCounterService.clear(entity);
	}

	public static double value(Entity entity) {
		return DomainCounterService.value(entity);
	}

	public static MobEffectInstance normalizeDuration(MobEffectInstance effect) {
		return DomainCounterService.normalizeDuration(effect);
	}

	/**
	 * The boolean result comes straight from DEElapsedTicks.addEffectUnlessDomainExtension.
	 */
	public static boolean addUnlessDomainExtension(LivingEntity entity, MobEffectInstance effect) {
		return DomainCounterService.addUnlessDomainExtension(entity, effect);
	}
}
