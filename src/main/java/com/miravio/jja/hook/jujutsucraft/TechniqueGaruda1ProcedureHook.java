/*
 * Filters stored-double reads: only the exact key "Strength" is rerouted through the technique
 * API's Garuda strength root, and every other key returns value unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class TechniqueGaruda1ProcedureHook {
    private TechniqueGaruda1ProcedureHook() {
    }

    public static double resolveStoredDouble(Entity owner, String key, double value) {
        return "Strength".equals(key)
                ? JjaTechniqueApi.resolveGarudaStrengthRoot(owner, value)
                : value;
    }
}
