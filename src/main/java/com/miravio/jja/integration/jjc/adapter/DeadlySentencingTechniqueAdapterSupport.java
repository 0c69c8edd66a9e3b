/*
 * Static pass-throughs that send the JJC deadly-sentencing technique's checks to this mod's
 * Higuruma confiscation rules and domain services. They cover whether a Mahoraga helmet is a
 * confiscation target, the cooldown penalty and extended duration, counter-based effect durations,
 * domain range and containment distance. Each method forwards its arguments and returns the
 * delegate's result unchanged.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainContainmentService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.ct.character.higuruma.HigurumaConfiscationService;
import com.miravio.jja.jujutsu.ct.jjc.character.higuruma.HigurumaConfiscationRules;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class DeadlySentencingTechniqueAdapterSupport {

	private DeadlySentencingTechniqueAdapterSupport() {
	}

	static boolean shouldTreatMahoragaHelmetAsConfiscationTarget(Entity target, ItemStack stack) {
		return HigurumaConfiscationService.shouldTreatMahoragaHelmetAsConfiscationTarget(target, stack);
	}

	/**
	 * The penalty decision and the extended length both come from HigurumaConfiscationRules and
	 * both take the original duration, so the rule and the resulting length stay in one place.
	 */
	static boolean shouldAddCooldownTimePenalty(boolean unstablePenalty, int originalDuration) {
		return HigurumaConfiscationRules.shouldAddCooldownTimePenalty(unstablePenalty, originalDuration);
	}

	static int resolveExtendedDuration(int originalDuration) {
		return HigurumaConfiscationRules.resolveExtendedDuration(originalDuration);
	}

	static MobEffectInstance adjustCountDurationEffect(LivingEntity entity, MobEffect effect, MobEffectInstance originalEffectInstance) {
		return DomainCounters.countDurationEffect(entity, effect, originalEffectInstance);
	}

	static double domainCounter(Entity entity) {
		return DomainCounters.value(entity);
	}

	static double adjustBarrierlessDomainRange(LivingEntity entity, double radius) {
		// A fixed multiplier of 1.0 goes to DomainRadius.activeRange, so this adapter adds no
		// scaling beyond whatever activeRange itself applies.
		return DomainRadius.activeRange(entity, radius, 1.0);
	}

	/**
	 * Both entities and the caller's original distance go to the containment service, and the
	 * result is a squared distance, so compare it with a squared radius.
	 */
	static double resolveFeetAnchorDistanceSquared(Entity owner, Entity target, double originalDistance) {
		return DomainContainmentService.feetAnchorDistanceSquared(owner, target, originalDistance);
	}
}
