/*
 * Exposes the elapsed-tick counter operations of DEElapsedTicks as static methods. Every method
 * passes its arguments unchanged to the matching DEElapsedTicks method and returns that result, so
 * it adds no state, checks or call ordering of its own. Effect builders come in pairs: one takes
 * only the entity and effect, the other also takes an existing MobEffectInstance. The counter
 * calls (tick, reset, clear, value) take any Entity rather than a LivingEntity.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Package-private, so code outside this package reaches these methods only through the public
 * DomainCounters facade.
 */
final class DomainCounterService {
	private DomainCounterService() {}

	/**
	 * Null handling and the duration chosen are decided entirely by DEElapsedTicks.
	 */
	public static MobEffectInstance countDurationEffect(LivingEntity entity, MobEffect effect) {
		return DEElapsedTicks.getEffectWithCountDuration(entity, effect);
	}

	/**
	 * The extra instance is handed through as is, and any use of it happens in DEElapsedTicks.
	 */
	public static MobEffectInstance countDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DEElapsedTicks.getEffectWithCountDuration(entity, effect, originalEffectInstance);
	}

	public static MobEffectInstance clashDurationEffect(LivingEntity entity, MobEffect effect) {
		return DEElapsedTicks.getEffectWithClashDuration(entity, effect);
	}

	public static MobEffectInstance clashDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DEElapsedTicks.getEffectWithClashDuration(entity, effect, originalEffectInstance);
	}

	public static MobEffectInstance thresholdDurationEffect(LivingEntity entity, MobEffect effect) {
		return DEElapsedTicks.getEffectWithThresholdDuration(entity, effect);
	}

	public static MobEffectInstance thresholdDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DEElapsedTicks.getEffectWithThresholdDuration(entity, effect, originalEffectInstance);
	}

	public static boolean addNormalizedDurationEffect(LivingEntity entity, MobEffectInstance effect) {
		return DEElapsedTicks.addEffectWithNormalizedDuration(entity, effect);
	}

	public static void tick(Entity entity) {
		DEElapsedTicks.tick(entity);
	}

	public static void reset(Entity entity) {
		DEElapsedTicks.reset(entity);
	}

	public static void clear(Entity entity) {
		DEElapsedTicks.clear(entity);
	}

	/**
	 * Returns the counter as the double that DEElapsedTicks.get yields, with no rounding.
	 */
	public static double value(Entity entity) {
		return DEElapsedTicks.get(entity);
	}

	public static MobEffectInstance normalizeDuration(MobEffectInstance effect) {
		return DEElapsedTicks.normalizeDuration(effect);
	}

	public static boolean addUnlessDomainExtension(LivingEntity entity, MobEffectInstance effect) {
		return DEElapsedTicks.addEffectUnlessDomainExtension(entity, effect);
	}
}
