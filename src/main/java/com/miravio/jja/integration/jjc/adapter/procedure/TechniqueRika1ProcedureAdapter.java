/*
 * Static hooks for the Rika summon: a summon passes owner and summoned entity to OkkotsuRikaRules,
 * and branch choice defers to TechniqueBranchRoutingService.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaRules;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

public final class TechniqueRika1ProcedureAdapter {
    private TechniqueRika1ProcedureAdapter() {
    }

    public static void onRikaSummoned(Entity owner, Entity summoned) {
        OkkotsuRikaRules.queueFullCERecoveryOnRikaSummon(owner, summoned);
    }

    /**
     * The caller's original boolean is passed along with the single OKKOTSU_RIKA key, and the
     * routing service's answer is returned unchanged.
     */
    public static boolean resolveConfiguredRikaBranch(Entity entity, boolean original) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.OKKOTSU_RIKA, original);
    }
}
