/*
 * Opens and closes TechniqueTargetSelection's attack target selection context for Jacob's Ladder.
 * Neither call takes an argument, so exit closes whatever enter opened, and the two must be called
 * in that order.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetSelection;

@SuppressWarnings("unused")
public final class TechniqueJacobsLadderProcedureAdapter {
    private TechniqueJacobsLadderProcedureAdapter() {}

    public static void jjaEnterAttackTargetSelectionContext() {
        TechniqueTargetSelection.enter();
    }

    public static void jjaExitAttackTargetSelectionContext() {
        TechniqueTargetSelection.exit();
    }
}
