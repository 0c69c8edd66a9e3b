/*
 * Public facade whose two methods forward unchanged to the package-private
 * CombatCooldownStrengthScaling, where the cooldown and penalty rules live.
 */
package com.miravio.jja.combat.damage;

import net.minecraft.world.entity.Entity;

public final class CombatCooldowns {
    private CombatCooldowns() {
    }

    public static double scaleAttackSpeedPenalty(Entity entity, double originalPenalty) {
        return CombatCooldownStrengthScaling.scaleAttackSpeedPenalty(entity, originalPenalty);
    }

    public static int adjustPhysicalCombatCooldown(Entity entity, int originalDuration) {
        return CombatCooldownStrengthScaling.adjustPhysicalCombatCooldown(entity, originalDuration);
    }
}
