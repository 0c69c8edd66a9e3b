/*
 * Turns a player's cursed technique usage count into a 0 to 1 efficiency progress value and checks
 * it against thresholds. The count comes from the jujutsucraft player variables and is
 * negative-clamped. The progress cap scales with the jujutsu upgrade difficulty game rule.
 * hasCtEfficiencyAtLeast lowers the required progress by a divisor built from the Prodigy talent
 * and the Six Eyes effect or flag.
 */
package com.miravio.jja.feature.player.progression;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.talent.JjaTalentService;
import com.miravio.jja.feature.player.progression.mastery.JjaMasteryProgressionService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class JjaPlayerMasteryApi {
	private static final double EFFICIENCY_PROGRESS_DIVISOR = 240000.0;
	private static final double BASE_FLOOR = 0.5;
	private static final double PRODIGY_LEARNING_FACTOR = 10.0;

	private JjaPlayerMasteryApi() {
	}

	public static double getCtUsed(@Nullable Entity entity) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// Missing player variables count as zero usage, and negative counts are also treated as
		// zero.
		return variables == null ? 0.0D : Math.max(0.0D, variables.PlayerTechniqueUsedNumber);
	}

	public static double getPhysicalUsed(@Nullable Entity entity) {
		return JjaMasteryProgressionService.getPhysicalUsedNumber(entity);
	}

	public static double resolveCtEfficiencyProgress(@Nullable Entity entity) {
		return resolveCtEfficiencyProgress(getCtUsed(entity), resolveJujutsuUpgradeDifficulty(entity));
	}

	public static double resolveCtEfficiencyProgress(double ctUsed, int jujutsuUpgradeDifficulty) {
		// Difficulty 0 gives a cap of 240000 × 1 × 0.5 = 120000, so 60000 uses is 0.5 progress.
		// Difficulty 10 gives a cap of 240000, so the same 60000 uses is 0.25.
		double difficultyScale = 1.0D + (jujutsuUpgradeDifficulty / 10.0D);
		double capThreshold = EFFICIENCY_PROGRESS_DIVISOR * difficultyScale * BASE_FLOOR;
		// The cap is zero or below when difficulty is -10 or lower, and progress is then reported
		// as full.
		if (capThreshold <= 0.0D) {
			return 1.0D;
		}
		return Math.min(1.0D, Math.max(0.0D, ctUsed) / capThreshold);
	}

	public static boolean hasCtEfficiencyAtLeast(@Nullable Entity entity, double threshold) {
		double normalizedThreshold = Math.max(0.0D, Math.min(1.0D, threshold));
		double requiredProgress = normalizedThreshold / resolveLearningThresholdDivisor(entity);
		// The small epsilon lets progress that equals the requirement pass despite rounding. For
		// example, a 0.5 threshold with Prodigy needs 0.05 progress, which is 6000 uses at
		// difficulty 0.
		return resolveCtEfficiencyProgress(entity) + 1.0e-9D >= requiredProgress;
	}

	public static double resolveLearningThresholdDivisor(@Nullable Entity entity) {
		double divisor = 1.0D;
		if (JjaTalentService.hasProdigy(entity)) {
			divisor *= PRODIGY_LEARNING_FACTOR;
		}
		int sixEyesAmplifier = resolveSixEyesAmplifier(entity);
		if (sixEyesAmplifier >= 0) {
			// Amplifier 0 multiplies the divisor by 10 and amplifier 1 by 100. Prodigy combined
			// with amplifier 0 gives a divisor of 100.
			divisor *= Math.pow(10.0D, sixEyesAmplifier + 1.0D);
		}
		return divisor;
	}

	private static int resolveJujutsuUpgradeDifficulty(@Nullable Entity entity) {
		if (entity instanceof ServerPlayer player) {
			return player.m_9236_().m_46469_().m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY);
		}
		return 0;
	}

	private static int resolveSixEyesAmplifier(@Nullable Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			MobEffect sixEyesEffect = JujutsucraftModMobEffects.SIX_EYES.get();
			MobEffectInstance effect = sixEyesEffect == null ? null : livingEntity.m_21124_(sixEyesEffect);
			if (effect != null) {
				// An active effect takes precedence over the flag, and its amplifier is floored at
				// 0.
				return Math.max(0, effect.m_19564_());
			}
		}
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// The flag alone counts as amplifier 0. A result of -1 means no Six Eyes, which leaves the
		// divisor unchanged.
		return variables != null && variables.FlagSixEyes ? 0 : -1;
	}
}
