/*
 * Public entry points to the package-private selection context service. A caller either passes its
 * evaluation as a supplier to resolveCandidate, or opens a CandidateEvaluationScope. The scope
 * raises the thread's evaluation depth until it is closed, so it must be closed, for example with
 * try-with-resources, to restore the depth.
 */
package com.miravio.jja.combat.targeting;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Entry points for rejecting excluded candidates during automatic target selection.
 */
public final class AutoTargetSelection {

    private AutoTargetSelection() {
    }

    public static boolean resolveCandidate(@Nullable Entity target, BooleanSupplier candidateEvaluation) {
        return AttackAutoTargetSelectionContextService.resolveCandidate(target, candidateEvaluation);
    }

    public static boolean shouldRejectActiveCandidate(@Nullable Entity target) {
        return AttackAutoTargetSelectionContextService.shouldRejectActiveCandidate(target);
    }

    public static CandidateEvaluationScope enterCandidateEvaluation(@Nullable Entity target) {
        // The depth is raised before the scope exists, so the caller owns exactly one matching
        // close.
        AttackAutoTargetSelectionContextService.enter();
        return new CandidateEvaluationScope(target);
    }

    /**
     * Keeps the selection context active until closed and applies the exclusion policy
     * to the original evaluation result.
     */
    public static final class CandidateEvaluationScope implements AutoCloseable {
        private final Entity target;
        private boolean closed;

        private CandidateEvaluationScope(Entity target) {
            this.target = target;
        }

        public boolean resolve(boolean original) {
            // The original result is kept only if the target is not excluded. A false original
            // skips the exclusion check, and the check does not depend on the current depth.
            return original && !AttackAutoTargetSelectionContextService.shouldRejectCandidate(target);
        }

        @Override
        public void close() {
            // The closed flag makes repeated close calls lower the depth only once.
            if (!closed) {
                closed = true;
                AttackAutoTargetSelectionContextService.exit();
            }
        }
    }
}
