/*
 * Decides whether a living entity still counts as Sukuna by weighing the remaining time of the
 * Sukuna effect against the suppression and unluck effects. isEffectiveSukuna reads those
 * durations and the unluck level, with an absent effect counting as 0, and passes them to the
 * threshold check. An entity without the Sukuna effect is never effective, however the other
 * effects stand.
 */
package com.miravio.jja.feature.jja.technique.family.itadori;

import com.miravio.jja.feature.jja.technique.shared.effect.JjaMobEffects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectiveSukunaService {
	private EffectiveSukunaService() {
	}

	// 区分“原始 Effect”和“当前是否算宿傩主体”：
	// 1. 原始判定只表示宿傩主 Effect 还在身上。
	// 2. 有效判定还要把压制 Effect 和不幸抵消后的阈值关系一起考虑。
	public static boolean hasRawSukunaEffect(@Nullable Entity entity) {
		return entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
	}

	public static boolean isEffectiveSukuna(@Nullable Entity entity) {
		if (!(entity instanceof LivingEntity livingEntity)) {
			return false;
		}
		MobEffectInstance sukuna = livingEntity.m_21124_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
		if (sukuna == null) {
			return false;
		}
		MobEffectInstance suppression = livingEntity.m_21124_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
		MobEffectInstance unluck = livingEntity.m_21124_(MobEffects.f_19590_);
		int suppressionDuration = suppression == null ? 0 : suppression.m_19557_();
		int unluckDuration = unluck == null ? 0 : unluck.m_19557_();
		int unluckAmplifier = unluck == null ? 0 : unluck.m_19564_();
		// A true result from the threshold check means the entity is held down, so it is negated
		// here.
		return !isTemporarilyReleasedForState(sukuna.m_19557_(), suppressionDuration, unluckDuration, unluckAmplifier);
	}

	// 宿傩剩余时长不超过“压制时长 - 不幸时长 × (等级 + 1)”时，视为暂时被压制。
	static boolean isTemporarilyReleasedForState(int sukunaDuration, int suppressionDuration, int unluckDuration, int unluckAmplifier) {
		// Without suppression, or with a Sukuna duration of zero or less, the entity is never
		// treated as held down.
		if (suppressionDuration <= 0 || sukunaDuration <= 0) {
			return false;
		}
		// A negative amplifier clamps the weight to 0, so unluck then has no effect on the
		// threshold.
		int unluckWeight = Math.max(0, unluckAmplifier + 1);
		// Example: suppression 200, unluck 40 at amplifier 1 gives weight 2 and threshold 200 - 80
		// = 120, so Sukuna at 100 is held down and Sukuna at 150 is not. Enough unluck drives the
		// threshold negative, and then Sukuna is never held down.
		int releaseThreshold = suppressionDuration - Math.max(0, unluckDuration) * unluckWeight;
		return sukunaDuration <= releaseThreshold;
	}
}
