package com.miravio.jja.combat.targeting;

/**
 * Per-thread depth of technique target selection. While it is above zero, technique target
 * restrictions apply; nested scopes keep it active until the outermost exits.
 */
final class TechniqueTargetSelectionScope {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private TechniqueTargetSelectionScope() {
    }

    static void enter() {
        DEPTH.set(DEPTH.get() + 1);
    }

    /**
     * An unmatched exit leaves the thread inactive instead of driving the depth negative.
     */
    static void exit() {
        int nextDepth = DEPTH.get() - 1;
        if (nextDepth <= 0) {
            DEPTH.remove();
        } else {
            DEPTH.set(nextDepth);
        }
    }

    static boolean isActive() {
        return DEPTH.get() > 0;
    }
}
