/*
 * Runs the suppress-Sukuna skill (2107) each time tryHandle is called. For any other skill it
 * returns false; every other path returns true. On the server, while the raw Sukuna effect is
 * present, each call lengthens the suppression effect by 20 ticks up to a cap of 6000. That
 * suppression time feeds the threshold in EffectiveSukunaService. Once the Sukuna effect is gone,
 * suppression is removed and the current skill is reset to 0.
 */
package com.miravio.jja.feature.jja.technique.family.itadori;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.effect.JjaMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class ItadoriSuppressSukunaService {
	static final int SUPPRESSION_TICK_GAIN = 20;
	static final int MAX_SUPPRESSION_DURATION = 6000;

	private ItadoriSuppressSukunaService() {
	}

	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != ItadoriTechniqueSelectionService.SUPPRESS_SUKUNA_SKILL) {
			return false;
		}

		if (entity instanceof LivingEntity livingEntity) {
			// 客户端不执行压制逻辑，只视为已处理。
			if (world.m_5776_()) {
				// True is returned on the client so the skill still counts as handled there.
				return true;
			}
			// 宿傩主 Effect 已消失：清掉压制 Effect 并结束当前技能。
			if (!EffectiveSukunaService.hasRawSukunaEffect(livingEntity)) {
				// Suppression is removed before the skill reset so no suppression remains once the
				// Sukuna effect is gone.
				cleanupAfterSukunaEffectLoss(livingEntity);
				JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(livingEntity, 0.0D);
				return true;
			}
			applySuppressionTick(livingEntity);
			return true;
		}

		// 非生物实体：直接结束当前技能。
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, 0.0D);
		return true;
	}

	public static void cleanupAfterSukunaEffectLoss(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
		}
	}

	static int resolveNextSuppressionDuration(int currentDuration) {
		// Example: 100 gives 120 and 5990 gives 6000. A negative current value is first clamped to
		// 0, so it gives 20.
		return Math.min(Math.max(0, currentDuration) + SUPPRESSION_TICK_GAIN, MAX_SUPPRESSION_DURATION);
	}

	private static void applySuppressionTick(LivingEntity livingEntity) {
		MobEffectInstance current = livingEntity.m_21124_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
		// The new duration builds on the remaining time, so repeated calls add up instead of
		// restarting at 20.
		int currentDuration = current == null ? 0 : current.m_19557_();
		// The effect is applied at level 0, not ambient, with particles hidden and the icon shown.
		livingEntity.m_7292_(new MobEffectInstance(
				JjaMobEffects.SUKUNA_SUPPRESSION.get(),
				resolveNextSuppressionDuration(currentDuration),
				0,
				false,
				false,
				true
		));
	}
}
