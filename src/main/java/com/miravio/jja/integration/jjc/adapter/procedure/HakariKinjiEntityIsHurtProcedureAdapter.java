/*
 * Replaces the health value the hurt procedure reads with BodyHealthQuery's effective health.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class HakariKinjiEntityIsHurtProcedureAdapter {
    private HakariKinjiEntityIsHurtProcedureAdapter() {
    }

    public static float getEffectiveHealth(Entity entity, float original) {
        // Entities that are not a LivingEntity keep original unchanged.
        return entity instanceof LivingEntity livingEntity
                ? BodyHealthQuery.effectiveHealth(livingEntity) : original;
    }
}
