/*
 * Passes the Garuda and its owner to SummonUpkeepRuntime so the form's cost is captured before the
 * right-click procedure returns.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonUpkeepRuntime;

import net.minecraft.world.entity.Entity;

public final class GarudaRightClickedOnEntityProcedureAdapter {
    private GarudaRightClickedOnEntityProcedureAdapter() {
    }

    public static void captureUpkeepBeforeReturn(Entity garuda, Entity owner) {
        SummonUpkeepRuntime.captureGarudaFormCost(garuda, owner);
    }
}
