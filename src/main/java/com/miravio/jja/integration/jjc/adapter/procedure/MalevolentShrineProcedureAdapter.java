/*
 * Supplies the health the Malevolent Shrine procedure reads: a living entity reports
 * BodyHealthQuery.effectiveHealth, and any other entity, including null, keeps the original value.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MalevolentShrineProcedureAdapter {
    private MalevolentShrineProcedureAdapter() {
    }

    public static float getEffectiveHealth(Entity entity, float original) {
        return entity instanceof LivingEntity livingEntity
                ? BodyHealthQuery.effectiveHealth(livingEntity)
                : original;
    }
}
