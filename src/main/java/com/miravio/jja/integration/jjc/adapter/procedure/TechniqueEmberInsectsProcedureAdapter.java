/*
 * Picks the Ember Insects branch through TechniqueBranchRoutingService, bound to
 * JOGO_EMBER_INSECTS, with the procedure's own boolean as vanilla. The other branch adapters here
 * differ only in the constant they bind.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class TechniqueEmberInsectsProcedureAdapter {
    private TechniqueEmberInsectsProcedureAdapter() {}

    public static boolean resolveConfiguredEmberInsectsBranch(Entity entity, boolean vanilla) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.JOGO_EMBER_INSECTS, vanilla);
    }
}
