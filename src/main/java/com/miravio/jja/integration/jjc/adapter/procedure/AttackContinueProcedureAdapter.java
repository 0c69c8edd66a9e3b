/*
 * Suppresses a charge energy cost only when the value is exactly -2.0 by Double.compare, and the
 * entity is never consulted.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.entity.Entity;

public final class AttackContinueProcedureAdapter {
    private AttackContinueProcedureAdapter() {}

    public static boolean shouldSuppressChargeEnergyCost(Entity living, double value) {
        return Double.compare(value, -2.0D) == 0;
    }
}
