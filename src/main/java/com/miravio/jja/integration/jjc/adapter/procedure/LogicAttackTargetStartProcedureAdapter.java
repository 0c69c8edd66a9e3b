/*
 * Lets SummonTargetingPolicy.allowCurrentTarget decide, from the original value, whether a JJC
 * attack-target start may proceed; this is the same call used for current targets.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.SummonTargetingPolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class LogicAttackTargetStartProcedureAdapter {
    private LogicAttackTargetStartProcedureAdapter() {
    }

    public static boolean allowTargetStart(boolean original, LevelAccessor world, Entity entity) {
        return SummonTargetingPolicy.allowCurrentTarget(world, entity, original);
    }
}
