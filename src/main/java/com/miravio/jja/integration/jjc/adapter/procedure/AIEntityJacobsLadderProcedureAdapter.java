/*
 * Brackets target selection for the Jacob's ladder entity AI: the enter call opens a
 * TechniqueTargetSelection context and the exit call closes it, so the two must be paired.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetSelection;

public final class AIEntityJacobsLadderProcedureAdapter {
    private AIEntityJacobsLadderProcedureAdapter() {}

    public static void jjaEnterAttackTargetSelectionContext() {
        TechniqueTargetSelection.enter();
    }

    public static void jjaExitAttackTargetSelectionContext() {
        TechniqueTargetSelection.exit();
    }
}
