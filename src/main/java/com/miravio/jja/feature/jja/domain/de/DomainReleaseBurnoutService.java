/*
 * Adds effects handed out on domain release, rewriting instability and fatigue durations first.
 * Sources of at most 20 ticks pass through mostly unchanged, while longer ones take configured
 * lengths, cut for Mahito profiles. A long instability also starts the RCT brain refresh, and
 * entities that support that refresh never receive brain damage.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.rct.JjaRctApi;

import net.mcreator.jujutsucraft.entity.MahitoEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class DomainReleaseBurnoutService {
	private static final int MAHITO_TECHNIQUE_ID = 15;
	/**
	 * Threshold between short source durations, which are kept, and long ones, which are replaced
	 * by configured values.
	 */
	private static final int CREATIVE_RELEASE_DURATION = 20;

	private DomainReleaseBurnoutService() {
	}

	public static boolean addReleaseEffect(LivingEntity entity, MobEffectInstance effectInstance) {
		if (entity == null || effectInstance == null) {
			return false;
		}
		MobEffect effect = effectInstance.m_19544_();
		if (effect == JujutsucraftModMobEffects.BRAIN_DAMAGE.get()) {
			// Returning false reports that the effect was not added.
			if (JjaRctApi.supportsDomainBrainRefresh(entity)) {
				return false;
			}
			return entity.m_7292_(effectInstance);
		}
		if (effect == JujutsucraftModMobEffects.UNSTABLE.get()) {
			boolean added = entity.m_7292_(copyWithDuration(effectInstance, resolveUnstableDuration(entity, effectInstance.m_19557_())));
			// The refresh starts only when the effect was actually added and the source was longer
			// than 20 ticks.
			if (added && shouldStartDomainBrainRefresh(effectInstance.m_19557_())) {
				JjaRctApi.startDomainBrainRefresh(entity);
			}
			return added;
		}
		if (effect == JujutsucraftModMobEffects.FATIGUE.get()) {
			return entity.m_7292_(copyWithDuration(effectInstance, resolveFatigueDuration(entity, effectInstance)));
		}
		return entity.m_7292_(effectInstance);
	}

	private static int resolveUnstableDuration(LivingEntity entity, int sourceDuration) {
		if (sourceDuration <= CREATIVE_RELEASE_DURATION) {
			return sourceDuration;
		}
		int baseDuration = Math.max(0, DomainExpansionDurationConfig.getUnstableDuration());
		// With a configured 400, a 200-tick source gives 400, or 100 for a Mahito profile, while a
		// 15-tick source stays 15.
		return isMahitoBurnoutProfile(entity) ? baseDuration / 4 : baseDuration;
	}

	private static int resolveFatigueDuration(LivingEntity entity, MobEffectInstance effectInstance) {
		int currentDuration = currentEffectDuration(entity, effectInstance.m_19544_());
		// Fatigue extends what the entity already has. A current 100 and a source 110 give 110,
		// while a source 150 adds the configured amount instead, such as 100 + 600, or 100 + 300
		// for Mahito.
		int sourceDelta = Math.max(0, effectInstance.m_19557_() - currentDuration);
		if (sourceDelta <= CREATIVE_RELEASE_DURATION) {
			return currentDuration + sourceDelta;
		}
		int baseDelta = Math.max(0, DomainExpansionDurationConfig.getDomainFatigueDuration());
		return currentDuration + (isMahitoBurnoutProfile(entity) ? baseDelta / 2 : baseDelta);
	}

	private static int currentEffectDuration(LivingEntity entity, MobEffect effect) {
		MobEffectInstance current = entity.m_21124_(effect);
		return current == null ? 0 : Math.max(0, current.m_19557_());
	}

	private static boolean shouldStartDomainBrainRefresh(int sourceDuration) {
		return sourceDuration > CREATIVE_RELEASE_DURATION;
	}

	private static boolean isMahitoBurnoutProfile(LivingEntity entity) {
		return entity instanceof MahitoEntity || JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, MAHITO_TECHNIQUE_ID);
	}

	/**
	 * Keeps every other setting of the source instance and clamps the duration at 0.
	 */
	private static MobEffectInstance copyWithDuration(MobEffectInstance effectInstance, int duration) {
		return new MobEffectInstance(
			effectInstance.m_19544_(),
			Math.max(0, duration),
			effectInstance.m_19564_(),
			effectInstance.m_19571_(),
			effectInstance.m_19572_(),
			effectInstance.m_19575_()
		);
	}
}
