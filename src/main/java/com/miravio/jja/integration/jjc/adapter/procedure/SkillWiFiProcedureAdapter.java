/*
 * After a self-heal, applies BodyHealthMutation's distributed max-fraction heal to the entity with
 * a fixed 0.5D argument, the only tuning value in this class.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;

import net.minecraft.world.entity.LivingEntity;

@SuppressWarnings("unused")
public final class SkillWiFiProcedureAdapter {
    private SkillWiFiProcedureAdapter() {}

    public static void afterSelfHeal(LivingEntity living) {
        BodyHealthMutation.applyDistributedMaxFractionHeal(living, 0.5D);
    }
}
