package com.miravio.jja.jujutsu.ct.jjc.character.mahito;

import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * When JJC lets Mahito's touch retaliate, and when it lets Sukuna's soul retaliate against
 * Mahito's idle transfiguration.
 */
public final class MahitoCounterRetaliationRules {
	private MahitoCounterRetaliationRules() {
	}

	/**
	 * The counter needs a touch by someone else: a hit by the defender itself or by its own
	 * summon, or one that did not come from a living attacker, is not countered.
	 */
	public static boolean shouldSuppressCounter(
		@Nullable LevelAccessor world,
		@Nullable Entity defender,
		@Nullable Entity directAttacker,
		@Nullable Entity attackerOwner) {
		if (defender == null) {
			return false;
		}
		return directAttacker == defender
			|| attackerOwner == defender
			|| !(directAttacker instanceof LivingEntity);
	}

	/**
	 * Sukuna's soul answers only while Sukuna is effective in the target: a Sukuna held back by
	 * the vessel does not retaliate.
	 */
	public static boolean shouldSuppressSukunaCondition(@Nullable Entity entity, @Nullable Entity target) {
		return entity != null
			&& target != null
			&& EffectiveSukunaService.hasRawSukunaEffect(target)
			&& !EffectiveSukunaService.isEffectiveSukuna(target);
	}
}
