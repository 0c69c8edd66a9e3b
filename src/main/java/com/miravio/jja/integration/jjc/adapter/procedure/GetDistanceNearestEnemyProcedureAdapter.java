/*
 * Opens an auto-target evaluation scope for each candidate entity that the nearest-enemy distance
 * search visits, so AutoTargetSelection can weigh that candidate while the caller holds the
 * returned scope.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.AutoTargetSelection;

import net.minecraft.world.entity.Entity;

public final class GetDistanceNearestEnemyProcedureAdapter {
    private GetDistanceNearestEnemyProcedureAdapter() {
    }

    public static AutoTargetSelection.CandidateEvaluationScope enterAutoTargetCandidate(
            Entity entityiterator) {
        return AutoTargetSelection.enterCandidateEvaluation(entityiterator);
    }
}
