package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.ct.activation.CutTheWorldWitnessService;

import net.minecraft.world.entity.Entity;

/**
 * Records a Cut the World witness for the entity when JjcCombatState counter 1 of that entity
 * equals exactly 4.0.
 */
public final class MahoragaCutTheWorldProcedureAdapter {
    private MahoragaCutTheWorldProcedureAdapter() {
    }

    public static void observeCutTheWorld(Entity entity) {
        if (entity != null && shouldObserveCutTheWorld(JjcCombatState.counter(entity, 1))) {
            CutTheWorldWitnessService.witness(entity);
        }
    }

    static boolean shouldObserveCutTheWorld(double cnt1) {
        // Exact comparison: 4.0 matches, but 3.999 or 4.001 do not.
        return Double.compare(cnt1, 4.0D) == 0;
    }
}
