package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.SummonTargetingPolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/**
 * Adapts the current-target checks of the JJC attack-target logic to SummonTargetingPolicy:
 * whether a current target is allowed, which target to validate, and whether a friendly current
 * target is reset.
 */
public final class LogicAttackTargetProcedureAdapter {
    private LogicAttackTargetProcedureAdapter() {
    }

    public static boolean allowCurrentTarget(boolean original, LevelAccessor world, Entity entity) {
        return SummonTargetingPolicy.allowCurrentTarget(world, entity, original);
    }

    public static LivingEntity resolveCurrentTargetForValidation(LevelAccessor world, Mob mob, LivingEntity target) {
        return SummonTargetingPolicy.resolveCurrentTargetForValidation(world, mob, target);
    }

    public static boolean shouldResetFriendlyCurrentTarget(boolean original, LevelAccessor world, Entity entity, Entity target) {
        // A reset happens only when the original logic wants one and the untamed-player rule does
        // not allow the target. Example: original true and rule true gives false, so the target is
        // kept.
        return original && !SummonTargetingPolicy.allowUntamedPlayerTarget(world, entity, target);
    }

    /**
     * Ignores any original value and returns the untamed-player rule alone.
     */
    public static boolean shouldAllowFriendlyCurrentTarget(LevelAccessor world, Entity entity, Entity target) {
        return SummonTargetingPolicy.allowUntamedPlayerTarget(world, entity, target);
    }
}
