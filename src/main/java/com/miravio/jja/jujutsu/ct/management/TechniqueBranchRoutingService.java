/*
 * Thin front for TechniqueBranchAssignmentService that decides whether a technique takes its
 * branch path. The single-technique form delegates directly. The varargs form first picks the
 * candidate that fits the entity's active technique id, and returns the external input unchanged
 * when no candidate can be picked.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TechniqueBranchRoutingService {
    private TechniqueBranchRoutingService() {
    }

    public static boolean resolveBranchSelection(
            @Nullable Entity entity,
            BranchAssignableTechnique technique,
            boolean externalBranchInput
    ) {
        return TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                entity,
                technique,
                externalBranchInput);
    }

    /**
     * With no candidates, or a null pick, the external input is returned as is.
     */
    public static boolean resolveBranchSelection(
            @Nullable Entity entity,
            boolean externalBranchInput,
            BranchAssignableTechnique... candidates
    ) {
        BranchAssignableTechnique technique = resolveCurrentTechnique(entity, candidates);
        return technique == null
                ? externalBranchInput
                : TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                        entity,
                        technique,
                        externalBranchInput);
    }

    // Picks the candidate matching the active technique, falling back to the first one
    @Nullable
    private static BranchAssignableTechnique resolveCurrentTechnique(
            @Nullable Entity entity,
            BranchAssignableTechnique... candidates
    ) {
        if (candidates == null || candidates.length == 0) {
            return null;
        }
        // Example: with candidates for ids 5 and 7 and an active id of 7, the second is picked; an
        // active id of 3 picks the first, even though it does not match. If the first is null,
        // null comes back.
        int currentCtId = JjcPlayerStates.activeTechniqueId(entity);
        for (BranchAssignableTechnique candidate : candidates) {
            if (candidate != null && candidate.curseTechniqueId() == currentCtId) {
                return candidate;
            }
        }
        return candidates[0];
    }
}
