/*
 * Replaces the owner's stored Strength value with a Garuda strength root from SummonEnhancements,
 * and leaves every other key alone.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class TechniqueGaruda1ProcedureAdapter {
    private TechniqueGaruda1ProcedureAdapter() {}

    public static double resolveStoredDouble(Entity owner, String key, double vanilla) {
        // The literal comes first, so a null key does not throw and simply returns vanilla. The
        // match is exact and case-sensitive, so "strength" or "Speed" also return vanilla.
        if (!"Strength".equals(key)) {
            return vanilla;
        }
        return SummonEnhancements.resolveGarudaStrengthRoot(owner, vanilla);
    }
}
