/*
 * Gives one technique pair fixed behavior. Only curse technique 14 with selection 6 gets a base
 * cost of 20, is marked passive and tells the caller to override its decision; any other pair
 * returns the caller's original values.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.hanami;

/**
 * Shared behavior for the Hanami technique selection.
 */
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
     * For example, technique 14 with selection 6 and an original cost of 50.0 returns 20.0, while
     * selection 5 returns 50.0.
     */
    public static double resolveBaseCost(int curseTechnique, int selectedTechnique, double originalCost) {
        return isWoodenBallSelection(curseTechnique, selectedTechnique) ? WOODEN_BALL_COST : originalCost;
    }

    public static boolean resolvePassive(int curseTechnique, int selectedTechnique, boolean originalPassive) {
        // The original flag is kept for every other pair, so this can only turn passive on and
        // never off.
        return isWoodenBallSelection(curseTechnique, selectedTechnique) || originalPassive;
    }

    public static boolean shouldOverrideTechniqueDecision(int curseTechnique, int selectedTechnique) {
        return isWoodenBallSelection(curseTechnique, selectedTechnique);
    }

    /**
     * Both ids must match; technique 14 with selection 16 is not matched.
     */
    private static boolean isWoodenBallSelection(int curseTechnique, int selectedTechnique) {
        return curseTechnique == CURSE_TECHNIQUE_ID && selectedTechnique == WOODEN_BALL_SELECT;
    }
}
