/*
 * Keeps an endless regeneration effect at amplifier 0 on summons whose type
 * SummonEnhancementPolicyCatalog marks as fixed enhancement targets. It reapplies the effect only
 * when the current one is missing or differs.
 */
package com.miravio.jja.jujutsu.ct.summon;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

final class SummonRegenerationService {
	static final int REGENERATION_DURATION_TICKS = -1;
	static final int REGENERATION_AMPLIFIER = 0;

	private SummonRegenerationService() {
	}

	public static void tick(LivingEntity summon) {
		if (summon == null || summon.m_9236_().m_5776_()) {
			return;
		}
		if (!SummonEnhancementPolicyCatalog.isFixedEnhancementTargetType(summon.m_6095_())) {
			return;
		}

		MobEffectInstance regenerationEffect = summon.m_21124_(MobEffects.f_19605_);
		if (!shouldApplyRegenerationEffect(regenerationEffect)) {
			return;
		}

		summon.m_7292_(new MobEffectInstance(
				MobEffects.f_19605_,
				REGENERATION_DURATION_TICKS,
				REGENERATION_AMPLIFIER,
				false,
				false
		));
	}

	/**
	 * Reapplies when the effect is absent, has a lower amplifier, or has amplifier 0 with a
	 * duration other than -1. A stronger effect is left alone.
	 */
	static boolean shouldApplyRegenerationEffect(@Nullable MobEffectInstance regenerationEffect) {
		return regenerationEffect == null
				|| regenerationEffect.m_19564_() < REGENERATION_AMPLIFIER
				|| (regenerationEffect.m_19564_() == REGENERATION_AMPLIFIER
				&& regenerationEffect.m_19557_() != REGENERATION_DURATION_TICKS);
	}
}
