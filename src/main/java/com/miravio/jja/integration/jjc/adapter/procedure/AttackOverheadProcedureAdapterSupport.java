/*
 * Holds the shared knockback rewrite that the overhead attack adapters use.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

final class AttackOverheadProcedureAdapterSupport {
    private static final double UPSTREAM_IMPACT_Y_KNOCKBACK = 0.5D;

    private AttackOverheadProcedureAdapterSupport() {
    }

    /**
     * Example: y_knockback 0.5 returns -0.5, while 0.4 or any other key returns the value
     * unchanged.
     */
    static double resolveImpactKnockback(String key, double original) {
        return "y_knockback".equals(key) && original == UPSTREAM_IMPACT_Y_KNOCKBACK ? -UPSTREAM_IMPACT_Y_KNOCKBACK : original;
    }
}
