package com.miravio.jja.jujutsu.ce;

/**
 * Pure CE scaling formulas: technique efficiency from technique usage, and the player CE maximum.
 */
public final class CEScalingRules {
	/**
	 * Maki's selection carries technique id -1 in the JJC catalog.
	 */
	private static final long MAKI_TECHNIQUE_ID = -1L;
	private static final double EFFICIENCY_USAGE_CAP = 240000.0D * 0.5D;
	/**
	 * Full efficiency halves every cost.
	 */
	private static final double MAX_COST_REDUCTION = 0.5D;
	private static final double LEVEL_MAX_BONUS = 0.1D;
	private static final double SUKUNA_MAX_PER_LEVEL = 100.0D;
	private static final double OKKOTSU_TECHNIQUE_ID = 5.0D;
	private static final double OKKOTSU_MAX_MULTIPLIER = 2.0D;

	private CEScalingRules() {
	}

	public static boolean isMakiCurseTechnique(double technique) {
		return Math.round(technique) == MAKI_TECHNIQUE_ID;
	}

	/**
	 * 0 to 1. The usage needed for full progress is 120000 at difficulty 0 and grows by a tenth
	 * per difficulty step; a non-positive requirement means full progress.
	 */
	public static double resolveBaseTechniqueEfficiencyProgress(double playerTechniqueUsedNumber, int jujutsuUpgradeDifficulty) {
		double cap = EFFICIENCY_USAGE_CAP * (1.0D + jujutsuUpgradeDifficulty / 10.0D);
		if (cap <= 0.0D) {
			return 1.0D;
		}
		double used = Double.isFinite(playerTechniqueUsedNumber) ? Math.max(0.0D, playerTechniqueUsedNumber) : 0.0D;
		return Math.min(1.0D, used / cap);
	}

	/**
	 * Cost multiplier from 1.0 (no progress, or scaling disabled) down to 0.5 at full progress.
	 */
	public static double resolveBaseTechniqueEfficiencyMultiplier(double playerTechniqueUsedNumber, int jujutsuUpgradeDifficulty, boolean scalingEnabled) {
		if (!scalingEnabled) {
			return 1.0D;
		}
		return 1.0D - MAX_COST_REDUCTION * resolveBaseTechniqueEfficiencyProgress(playerTechniqueUsedNumber, jujutsuUpgradeDifficulty);
	}

	/**
	 * The former power grows by a tenth per player level; Okkotsu doubles it, and Sukuna's effect
	 * adds 100 per amplifier level (amplifier 0 adds 100). Never negative.
	 */
	public static double resolvePlayerCEMax(double firstTechnique, double secondTechnique, double formerPower, double level, boolean sukuna, int sukunaAmplifier) {
		double max = Math.max(0.0D, formerPower) * (1.0D + Math.max(0.0D, level) * LEVEL_MAX_BONUS);
		if (firstTechnique == OKKOTSU_TECHNIQUE_ID || secondTechnique == OKKOTSU_TECHNIQUE_ID) {
			max *= OKKOTSU_MAX_MULTIPLIER;
		}
		if (sukuna) {
			max += SUKUNA_MAX_PER_LEVEL * (Math.max(0, sukunaAmplifier) + 1);
		}
		return max;
	}
}
