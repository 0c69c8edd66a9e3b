/*
 * Hooks Choso's Convergence casting into ChosoConvergenceCasting. Counter advances and the
 * start-effects gate pass straight through, while the convergence effect itself is wrapped by a
 * before/after pair.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoConvergenceCasting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

@SuppressWarnings("unused")
public final class TechniqueConvergenceProcedureAdapter {
    private TechniqueConvergenceProcedureAdapter() {}

    public static void onCounterAdvanced(LevelAccessor world, Entity player) {
        ChosoConvergenceCasting.onCounterAdvanced(world, player);
    }

    public static boolean shouldRunStartEffects(Entity player) {
        return ChosoConvergenceCasting.shouldRunStartEffects(player);
    }

    /**
     * The observation returned here holds the front candidates that already exist. It must be
     * passed to afterConvergenceEffect, which uses it to mark the front the effect created.
     */
    public static ChosoConvergenceCasting.FrontCreationObservation beforeConvergenceEffect(LevelAccessor world, Entity player) {
        return ChosoConvergenceCasting.captureExistingFrontCandidates(world, player);
    }

    public static void afterConvergenceEffect(LevelAccessor world, Entity player, ChosoConvergenceCasting.FrontCreationObservation observation) {
        ChosoConvergenceCasting.markCreatedFront(world, player, observation);
    }
}
