/*
 * Marks the current thread as inside an auto-target candidate check, so code called during the
 * check can reject body-part drops and revive-excluded entities. resolveCandidate raises a
 * per-thread depth around the supplied action and lowers it in a finally block.
 * shouldRejectActiveCandidate rejects only while that depth is positive.
 */
package com.miravio.jja.feature.combat.targeting;

import com.miravio.jja.feature.player.health.body.BodyPartDropEntity;
import com.miravio.jja.feature.player.revive.ReviveTargetingService;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class AttackAutoTargetSelectionContextService {
    private static final ThreadLocal<Integer> ACTIVE_DEPTH = ThreadLocal.withInitial(() -> 0);

    private AttackAutoTargetSelectionContextService() {}

    /**
     * A rejected target or a null action gives false without running the action; the depth stays
     * raised while the action runs, so nested checks see the context as active.
     */
    public static boolean resolveCandidate(@Nullable Entity target, BooleanSupplier action) {
        jjaEnter();
        try {
            return !shouldRejectCandidate(target)
                    && action != null
                    && action.getAsBoolean();
        } finally {
            jjaExit();
        }
    }

    public static boolean shouldRejectActiveCandidate(@Nullable Entity target) {
        return jjaIsActive() && shouldRejectCandidate(target);
    }

    static boolean shouldRejectCandidate(@Nullable Entity target) {
        return target instanceof BodyPartDropEntity || ReviveTargetingService.shouldExcludeCombatTarget(target);
    }

    private static void jjaEnter() {
        ACTIVE_DEPTH.set(ACTIVE_DEPTH.get() + 1);
    }

    /**
     * At zero the value is removed rather than stored, so the next get starts again from the
     * initial 0.
     */
    private static void jjaExit() {
        int nextDepth = ACTIVE_DEPTH.get() - 1;
        if (nextDepth <= 0) {
            ACTIVE_DEPTH.remove();
        } else {
            ACTIVE_DEPTH.set(nextDepth);
        }
    }

    private static boolean jjaIsActive() {
        return ACTIVE_DEPTH.get() > 0;
    }
}
