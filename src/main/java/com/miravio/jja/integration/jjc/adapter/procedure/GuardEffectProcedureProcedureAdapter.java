/*
 * Decides whether the guard procedure's just-guard effect runs. It also decides whether an
 * automatic Mahoraga just guard must be run for a defender who is not already just guarding.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.guard.GuardState;
import com.miravio.jja.combat.guard.MahoragaJustGuard;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class GuardEffectProcedureProcedureAdapter {
    private GuardEffectProcedureProcedureAdapter() {
    }

    public static boolean shouldRunJustGuardEffect(@Nullable LevelAccessor world, @Nullable Entity sourceEntity,
            @Nullable Entity defender) {
        return GuardState.shouldRunJustGuardEffect(world, sourceEntity, defender);
    }

    /**
     * Reads both flags from the defender and hands them to the package-level overload.
     */
    public static boolean shouldRunMissingMahoragaAutoJustGuard(@Nullable Entity defender) {
        return shouldRunMissingMahoragaAutoJustGuard(MahoragaJustGuard.isActive(defender),
                GuardState.isJustGuarding(defender));
    }

    /**
     * Pure rule on two flags: true only when the automatic guard is active and no just guard is.
     * For example, (true, false) gives true, while (true, true) and (false, false) give false.
     */
    static boolean shouldRunMissingMahoragaAutoJustGuard(boolean automaticGuardActive,
            boolean justGuardAlreadyActive) {
        return automaticGuardActive && !justGuardAlreadyActive;
    }
}
