/*
 * Turns a player's accumulated physical and technique usage counts into a mastery level from 1 to
 * 30 and a strength bonus, and keeps the stored PlayerLevel in step with them. Counts come from
 * ProgressionStateRepository (physical) and JjcPlayerState (technique). setPhysicalUsedNumber
 * syncs and then runs refreshAfterMasteryChanged, which recomputes the level first and then runs
 * the CE hook and the derived-progression hook, in that order. The target level is the higher of
 * the two usage levels, floored, capped by the grade level and then raised to the mastery floor;
 * with usage scaling off it is the grade level alone. The strength bonus is level minus one, taken
 * from whichever count matches the damage kind.
 */
package com.miravio.jja.jujutsu.progression.mastery;

import com.miravio.jja.combat.damage.PhysicalAttackSkillClassification;
import com.miravio.jja.jujutsu.progression.MasteryLevelFloor;
import com.miravio.jja.jujutsu.progression.ProgressionSettings;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.JjcGameRules;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class JjaMasteryProgressionService {
	private static final int DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY = 1;
	private static final double MAX_LEVEL = 30.0D;
	/**
	 * A technique delta of 10 routes as 4 physical usage.
	 */
	private static final double PHYSICAL_USAGE_DELTA_RATIO = 0.4D;
	/**
	 * Paired index by index with MASTERY_LEVELS, so both arrays must keep the same length and stay
	 * ascending; each threshold is multiplied by the upgrade difficulty before use.
	 */
	private static final double[] MASTERY_THRESHOLDS = {0, 50, 200, 500, 1000, 1750, 2750, 4000, 8000, 12000, 16000, 20000, 24000};
	private static final double[] MASTERY_LEVELS = {1, 2, 4, 7, 9, 11, 13, 20, 22, 24, 26, 28, 30};

	private JjaMasteryProgressionService() {
	}

	/**
	 * A null entity reads as zero usage.
	 */
	public static double getPhysicalUsedNumber(@Nullable Entity entity) {
		return entity == null ? 0.0D : ProgressionStateRepository.physicalAbilityUsed(entity);
	}

	/**
	 * If the repository refuses the write, it returns false with no sync and no refresh; on
	 * success it syncs before recomputing levels.
	 */
	public static boolean setPhysicalUsedNumber(ServerPlayer player, double value) {
		if (!ProgressionStateRepository.setPhysicalAbilityUsed(player, value)) {
			return false;
		}

		PlayerStates.sync(player);
		refreshAfterMasteryChanged(player);
		return true;
	}

	/**
	 * Non-server entities and amounts of zero or less return false without touching storage.
	 * Unlike the setter, this syncs without recomputing the level.
	 */
	public static boolean addPhysicalUsedNumber(@Nullable Entity entity, double amount) {
		if (!(entity instanceof ServerPlayer player) || amount <= 0.0D) {
			return false;
		}

		if (!ProgressionStateRepository.addPhysicalAbilityUsed(player, amount)) {
			return false;
		}

		PlayerStates.sync(player);
		return true;
	}

	public static double getTechniqueUsedNumber(@Nullable Entity entity) {
		JjcPlayerState variables = JjcPlayerStates.find(entity);
		return variables == null ? 0.0D : Math.max(0.0D, variables.PlayerTechniqueUsedNumber);
	}

	/**
	 * Only growth counts: going from 10 to 7 yields 0, and going from 7 to 10 yields 3.
	 */
	public static double resolveUsageDelta(double currentValue, double nextValue) {
		return Math.max(0.0D, nextValue - currentValue);
	}

	public static double toPhysicalUsageDelta(double techniqueUsageDelta) {
		return Math.max(0.0D, techniqueUsageDelta) * PHYSICAL_USAGE_DELTA_RATIO;
	}

	public static boolean shouldRouteTechniqueUseToPhysical(@Nullable Entity entity, @Nullable JjcPlayerState playerVariables) {
		return entity != null && playerVariables != null && playerVariables.PhysicalAttack;
	}

	/**
	 * The source's persistent "attack" flag decides first; otherwise the owner's PhysicalAttack
	 * flag decides.
	 */
	public static boolean isPhysicalTechniqueDamage(@Nullable Entity source, @Nullable JjcPlayerState ownerVariables) {
		if (source != null && source.getPersistentData().m_128471_("attack")) {
			return true;
		}

		return shouldRouteTechniqueUseToPhysical(source, ownerVariables);
	}

	public static boolean isBasicPhysicalAttackSkill(int skillId) {
		return PhysicalAttackSkillClassification.isBasicPhysicalAttackSkill(skillId);
	}

	public static boolean isPhysicalTechniqueSkill(int skillId) {
		return PhysicalAttackSkillClassification.isPhysicalTechniqueSkill(skillId);
	}

	public static boolean isCombatPhysicalTechniqueSkill(int skillId) {
		return PhysicalAttackSkillClassification.isCombatPhysicalTechniqueSkill(skillId);
	}

	public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber) {
		return resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber, DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY);
	}

	public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, int jujutsuUpgradeDifficulty) {
		double physicalLevel = resolvePhysicalMasteryLevel(physicalUsedNumber, jujutsuUpgradeDifficulty);
		double techniqueLevel = resolveTechniqueMasteryLevel(techniqueUsedNumber, jujutsuUpgradeDifficulty);
		// Whole levels only: a physical level of 7.5 and a technique level of 4.2 give 7.
		return Math.floor(Math.max(physicalLevel, techniqueLevel));
	}

	/**
	 * Java picks this overload only for a double third argument; an int argument selects the
	 * difficulty overload instead.
	 */
	public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, double gradeCapLevel) {
		return Math.min(resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber), normalizeIntegerLevel(gradeCapLevel));
	}

	public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, double gradeCapLevel, int jujutsuUpgradeDifficulty) {
		return Math.min(resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber, jujutsuUpgradeDifficulty), normalizeIntegerLevel(gradeCapLevel));
	}

	public static double resolvePhysicalMasteryLevel(double physicalUsedNumber, double jujutsuUpgradeDifficulty) {
		return resolveUsageMasteryLevel(ProgressionSettings.effectiveUsageMastery(physicalUsedNumber), jujutsuUpgradeDifficulty);
	}

	public static double resolveTechniqueMasteryLevel(double techniqueUsedNumber, double jujutsuUpgradeDifficulty) {
		return resolveUsageMasteryLevel(ProgressionSettings.effectiveUsageMastery(techniqueUsedNumber), jujutsuUpgradeDifficulty);
	}

	/**
	 * A difficulty of zero or less returns the maximum level of 30 at once.
	 */
	public static double resolveUsageMasteryLevel(double effectiveUsedNumber, double jujutsuUpgradeDifficulty) {
		double difficulty = jujutsuUpgradeDifficulty;
		if (difficulty <= 0.0D) {
			return MAX_LEVEL;
		}

		// Negative counts act as zero and land at level 1. Worked example at difficulty 1: 125
		// falls between 50 and 200, so progress is 75/150 = 0.5 and the level is 2 + 2·0.5 = 3. At
		// difficulty 2 the bounds become 100 and 400, so the level is 2 + 2·(25/300) ≈ 2.17.
		double mastery = Math.max(0.0D, effectiveUsedNumber);
		// Linear interpolation between the difficulty-scaled thresholds
		for (int i = 1; i < MASTERY_THRESHOLDS.length; i++) {
			double lowerThreshold = MASTERY_THRESHOLDS[i - 1] * difficulty;
			double upperThreshold = MASTERY_THRESHOLDS[i] * difficulty;
			if (mastery <= upperThreshold) {
				double lowerLevel = MASTERY_LEVELS[i - 1];
				double upperLevel = MASTERY_LEVELS[i];
				// The thresholds strictly increase, so the divisor is positive whenever the
				// difficulty is above zero.
				double progress = (mastery - lowerThreshold) / (upperThreshold - lowerThreshold);
				return clampLevel(lowerLevel + (upperLevel - lowerLevel) * progress);
			}
		}

		// Counts above 24000 times the difficulty reach the cap.
		return MAX_LEVEL;
	}

	public static double resolvePhysicalMasteryStrengthBonus(double physicalUsedNumber) {
		return resolvePhysicalMasteryStrengthBonus(physicalUsedNumber, DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY);
	}

	/**
	 * The bonus is the level minus one, so it runs from 0 at level 1 to 29 at level 30.
	 */
	public static double resolvePhysicalMasteryStrengthBonus(double physicalUsedNumber, double jujutsuUpgradeDifficulty) {
		return resolveMasteryStrengthBonus(resolvePhysicalMasteryLevel(physicalUsedNumber, jujutsuUpgradeDifficulty));
	}

	public static double resolveTechniqueMasteryStrengthBonus(double techniqueUsedNumber) {
		return resolveTechniqueMasteryStrengthBonus(techniqueUsedNumber, DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY);
	}

	public static double resolveTechniqueMasteryStrengthBonus(double techniqueUsedNumber, double jujutsuUpgradeDifficulty) {
		return resolveMasteryStrengthBonus(resolveTechniqueMasteryLevel(techniqueUsedNumber, jujutsuUpgradeDifficulty));
	}

	/**
	 * Only acts when the entity is a server player that has JjcPlayerState.
	 */
	public static void refreshAfterMasteryChanged(@Nullable Entity entity) {
		if (entity instanceof ServerPlayer player) {
			JjcPlayerState variables = JjcPlayerStates.find(player);
			if (variables == null) {
				return;
			}

			refreshPlayerLevel(player, variables);
			MasteryCERefresh.refresh(player);
			MasteryDerivedProgression.refresh(player);
		}
	}

	/**
	 * Commits only on a real change and returns whether it wrote.
	 */
	public static boolean refreshPlayerLevel(ServerPlayer player, JjcPlayerState variables) {
		double level = resolvePlayerLevelTarget(player, variables);
		if (Double.compare(variables.PlayerLevel, level) == 0) {
			return false;
		}

		variables.PlayerLevel = level;
		variables.commit();
		return true;
	}

	/**
	 * Example: a grade cap of 10, a usage level of 13 and a floor of 5 give 10. The floor wins
	 * over the cap, so a cap of 3 with a floor of 5 gives 5.
	 */
	public static double resolvePlayerLevelTarget(ServerPlayer player, JjcPlayerState variables) {
		double gradeCapLevel = MasteryGradeLevelQuery.resolve(player);
		double targetLevel;
		if (!ProgressionSettings.usageMasteryScalingEnabled()) {
			targetLevel = normalizeIntegerLevel(gradeCapLevel);
		} else {
			targetLevel = resolvePlayerLevel(getPhysicalUsedNumber(player), variables.PlayerTechniqueUsedNumber, gradeCapLevel, resolveJujutsuUpgradeDifficulty(player));
		}

		return Math.max(targetLevel, normalizeIntegerLevel(MasteryLevelFloor.resolve(player)));
	}

	/**
	 * Returns NaN when there is no owner or owner state, when scaling is off, or when the source
	 * is a summon. Callers must test with Double.isNaN, since NaN never equals itself.
	 */
	public static double resolveMasteryStrengthBonusFor(@Nullable Entity source, @Nullable Player owner, @Nullable JjcPlayerState ownerVariables) {
		if (owner == null || ownerVariables == null) {
			return Double.NaN;
		}

		if (!ProgressionSettings.usageMasteryScalingEnabled() || isSummonLevelScaledDamageSource(source)) {
			return Double.NaN;
		}

		double technique = Math.max(0.0D, ownerVariables.PlayerTechniqueUsedNumber);
		double physical = getPhysicalUsedNumber(owner);
		int jujutsuUpgradeDifficulty = resolveJujutsuUpgradeDifficulty(owner);
		return isPhysicalTechniqueDamage(source, ownerVariables)
				? resolvePhysicalMasteryStrengthBonus(physical, jujutsuUpgradeDifficulty)
				: resolveTechniqueMasteryStrengthBonus(technique, jujutsuUpgradeDifficulty);
	}

	private static double clampLevel(double level) {
		return Math.max(1.0D, Math.min(level, MAX_LEVEL));
	}

	private static double resolveMasteryStrengthBonus(double level) {
		return Math.max(0.0D, clampLevel(level) - 1.0D);
	}

	/**
	 * Non-finite input becomes 1; otherwise 12.7 gives 12 and 45 gives 30.
	 */
	private static double normalizeIntegerLevel(double level) {
		return !Double.isFinite(level) ? 1.0D : Math.floor(clampLevel(level));
	}

	/**
	 * A null entity yields 0, which resolveUsageMasteryLevel turns into the maximum level.
	 */
	private static int resolveJujutsuUpgradeDifficulty(Entity entity) {
		return entity == null ? 0 : JjcGameRules.upgradeDifficulty(entity.m_9236_());
	}

	private static boolean isSummonLevelScaledDamageSource(@Nullable Entity source) {
		if (source == null) {
			return false;
		}

		// A source counts as a summon if it has the Shikigami flag, or if it has a nonzero
		// friend_num_worker together with a non-empty OWNER_UUID.
		return source.getPersistentData().m_128471_("Shikigami")
				|| (source.getPersistentData().m_128459_("friend_num_worker") != 0.0D && !source.getPersistentData().m_128461_("OWNER_UUID").isEmpty());
	}
}
