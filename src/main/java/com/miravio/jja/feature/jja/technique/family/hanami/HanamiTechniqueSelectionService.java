/*
 * Changes the cost, passive flag and decision handling for exactly one pair: curse technique 14
 * with selection 6. That pair gets a fixed cost of 20, is always passive, and reports that the
 * decision should be overridden; every other pair keeps its original values.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

public final class HanamiTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 14;
	public static final int WOODEN_ROOT_SELECT = 5;
	public static final int WOODEN_BALL_SELECT = 6;
	public static final int FLOWER_SELECT = 16;
	public static final int WOODEN_ROOT_SKILL = 1405;
	public static final int WOODEN_BALL_SKILL = 1406;
	public static final int FLOWER_SKILL = 1416;
	public static final double WOODEN_BALL_COST = 20.0D;
	public static final double FLOWER_COST = 200.0D;
	public static final String FLOWER_NAME_KEY = "jujutsu.technique.jja_hanami_flower";

	private HanamiTechniqueSelectionService() {
	}

	/**
	 * Example: (14, 6, 50) returns 20, while (14, 5, 50) returns 50.
	 */
	public static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost) {
		return isWoodenBallSelection(curseTechniqueId, selectTechniqueId) ? WOODEN_BALL_COST : originalCost;
	}

	/**
	 * Can only turn the passive flag on, never off.
	 */
	public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive) {
		return isWoodenBallSelection(curseTechniqueId, selectTechniqueId) || originalPassive;
	}

	public static boolean shouldOverrideTechniqueDecision(int curseTechniqueId, int selectTechniqueId) {
		return isWoodenBallSelection(curseTechniqueId, selectTechniqueId);
	}

	private static boolean isWoodenBallSelection(int curseTechniqueId, int selectTechniqueId) {
		return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == WOODEN_BALL_SELECT;
	}
}
