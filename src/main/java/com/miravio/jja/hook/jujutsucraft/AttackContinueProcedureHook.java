/*
 * Skips a charge's energy cost only when the current value is exactly -2.0.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.minecraft.world.entity.Entity;

public final class AttackContinueProcedureHook {
    private AttackContinueProcedureHook() {
    }

    public static boolean shouldSuppressChargeEnergyCost(Entity entity, double current) {
        // Double.compare matches -2.0 only to itself, so -1.999 or NaN give false.
        return Double.compare(current, -2.0D) == 0;
    }

}
