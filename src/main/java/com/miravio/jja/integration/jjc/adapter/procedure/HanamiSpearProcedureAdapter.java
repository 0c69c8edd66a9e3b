/*
 * Picks the branch of the Hanami spear procedure from the branch configured for either
 * HANAMI_SPEAR or CHOJURO_HANAMI_SPEAR.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

public final class HanamiSpearProcedureAdapter {
    private HanamiSpearProcedureAdapter() {
    }

    /**
     * Passes original before the two technique keys; the routing service returns the branch to
     * take.
     */
    public static boolean resolveConfiguredHanamiSpearBranch(Entity entity, boolean original) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, original,
                BranchAssignableTechnique.HANAMI_SPEAR, BranchAssignableTechnique.CHOJURO_HANAMI_SPEAR);
    }
}
