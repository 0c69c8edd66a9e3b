/*
 * Tracks, per thread, how deeply candidate evaluation during automatic target selection is nested,
 * and rejects body-part drops and feature-excluded entities as candidates. enter raises a depth
 * counter and exit lowers it. Rejection through shouldRejectActiveCandidate takes effect only
 * while some evaluation on the current thread is in progress.
 */
package com.miravio.jja.combat.targeting;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class AttackAutoTargetSelectionContextService {

    private static final ThreadLocal<Integer> ACTIVE_DEPTH = ThreadLocal.withInitial(() -> 0);

    private AttackAutoTargetSelectionContextService() {
    }

    public static boolean resolveCandidate(@Nullable Entity target, BooleanSupplier action) {
        enter();
        try {
            // Rejection is checked first, so the action runs only for accepted targets and a
            // non-null action. exit in the finally block restores the depth even when the action
            // throws.
            return !shouldRejectCandidate(target) && action != null && action.getAsBoolean();
        } finally {
            exit();
        }
    }

    public static boolean shouldRejectActiveCandidate(@Nullable Entity target) {
        return isActive() && shouldRejectCandidate(target);
    }

    static boolean shouldRejectCandidate(@Nullable Entity target) {
        return CombatTargetingRelations.isBodyPartDrop(target)
                || AttackTargetFeatureRelations.shouldExcludeCombatTarget(target);
    }

    static void enter() {
        ACTIVE_DEPTH.set(ACTIVE_DEPTH.get() + 1);
    }

    static void exit() {
        int nextDepth = ACTIVE_DEPTH.get() - 1;
        // At zero or below the thread-local entry is removed, so an unmatched exit leaves the
        // depth at the initial 0 rather than negative.
        if (nextDepth <= 0) {
            ACTIVE_DEPTH.remove();
        } else {
            ACTIVE_DEPTH.set(nextDepth);
        }
    }

    private static boolean isActive() {
        return ACTIVE_DEPTH.get() > 0;
    }
}
