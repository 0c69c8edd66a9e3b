/*
 * Opens and closes a counter window on UroSpaceDistortionService for a defender, and routes the
 * thin-ice branch choice. The exit call takes no entity, so nothing in this class links it to the
 * earlier enter.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.uro.UroSpaceDistortionService;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

public final class ThinIceBreakerProcedureAdapter {
    private ThinIceBreakerProcedureAdapter() {
    }

    public static void enterCounterInThinIceWindow(Entity defender) {
        UroSpaceDistortionService.enterCounterInThinIceWindow(defender);
    }

    public static void exitCounterInThinIceWindow() {
        UroSpaceDistortionService.exitCounterInThinIceWindow();
    }

    public static boolean resolveConfiguredThinIceBreakerBranch(Entity entity, boolean original) {
        // Uses the overload with original first, then both URO_THIN_ICE_BREAKER and
        // OKKOTSU_THIN_ICE_BREAKER, unlike single-key calls that pass original last.
        return TechniqueBranchRoutingService.resolveBranchSelection(entity,
                original,
                BranchAssignableTechnique.URO_THIN_ICE_BREAKER,
                BranchAssignableTechnique.OKKOTSU_THIN_ICE_BREAKER);
    }
}
