/*
 * Picks the Fox Fire branch through TechniqueBranchRoutingService, bound to SUKUNA_FOX_FIRE, with
 * the procedure's own boolean as vanilla. The other branch adapters here differ only in the
 * constant they bind.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class TechniqueFoxFireProcedureAdapter {
    private TechniqueFoxFireProcedureAdapter() {}

    public static boolean resolveConfiguredFoxFireBranch(Entity entity, boolean vanilla) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.SUKUNA_FOX_FIRE, vanilla);
    }
}
