/*
 * Wraps AutoTargetSelection.enterCandidateEvaluation so a caller can open evaluation of one
 * candidate entity and receive the scope object that the selection returns.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.AutoTargetSelection;

import net.minecraft.world.entity.Entity;

public final class SetTargetProcedureAdapter
{
    private SetTargetProcedureAdapter()
    {
    }

    public static AutoTargetSelection.CandidateEvaluationScope enterAutoTargetCandidate(final Entity candidate)
    {
        return AutoTargetSelection.enterCandidateEvaluation(candidate);
    }
}
