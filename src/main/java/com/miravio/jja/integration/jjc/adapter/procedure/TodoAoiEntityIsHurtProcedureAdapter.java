/*
 * Swaps a reported health value for BodyHealthQuery.effectiveHealth when the entity is living.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TodoAoiEntityIsHurtProcedureAdapter {
    private TodoAoiEntityIsHurtProcedureAdapter() {
    }

    public static float getEffectiveHealth(Entity entity, float original) {
        // Non-living entities, including null, fall through to original, because instanceof is
        // false for null.
        return entity instanceof LivingEntity livingEntity ? BodyHealthQuery.effectiveHealth(livingEntity) : original;
    }
}
