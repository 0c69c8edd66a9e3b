/*
 * Lets a configured branch for Higuruma's gavel throw decide which branch the gavel-throwing
 * procedure takes.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

public final class GavelThrowingProcedureAdapter {
    private GavelThrowingProcedureAdapter() {
    }

    /**
     * original is the procedure's own branch condition; the routing service returns the branch to
     * use.
     */
    public static boolean resolveConfiguredGavelBranch(Entity entity, boolean original) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity,
                BranchAssignableTechnique.HIGURUMA_GAVEL_THROWING, original);
    }
}
