/*
 * Gives attack calculation two replacement values: the cooldown attack-speed penalty, rescaled by
 * CombatCooldowns, and a follow-mode attack roll, remapped by SummonControlRelations.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.CombatCooldowns;
import com.miravio.jja.jujutsu.ct.summon.SummonControlRelations;

import net.minecraft.world.entity.Entity;

public final class CalculateAttackProcedureAdapter {
    private CalculateAttackProcedureAdapter() {}

    public static double scaleCombatCooldownAttackSpeedPenalty(Entity entity, double originalPenalty) {
        return CombatCooldowns.scaleAttackSpeedPenalty(entity, originalPenalty);
    }

    public static int restrictFollowModeAttackRoll(Entity entity, int originalRoll) {
        return SummonControlRelations.remapFollowAttackRoll(entity, originalRoll);
    }
}
