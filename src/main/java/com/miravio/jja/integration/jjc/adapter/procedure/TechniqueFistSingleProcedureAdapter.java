/*
 * Picks the single-fist branch through TechniqueBranchRoutingService, bound to
 * JINICHI_FIST_SINGLE, with the procedure's own boolean as vanilla. The other branch adapters here
 * differ only in the constant they bind.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class TechniqueFistSingleProcedureAdapter {
    private TechniqueFistSingleProcedureAdapter() {}

    public static boolean resolveConfiguredFistSingleBranch(Entity entity, boolean vanilla) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.JINICHI_FIST_SINGLE, vanilla);
    }
}
