/*
 * Resolves whether the Sukuna zonba branch is selected for an entity. It asks
 * TechniqueBranchRoutingService with BranchAssignableTechnique.SUKUNA_ZONBA and hands along the
 * caller's original boolean for the service to use.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

/**
 * zonba分支选择的适配器，按已配置的分支路由解析选择结果。
 */
public final class ZonbaProcedureAdapter {
    private ZonbaProcedureAdapter() {
    }

    public static boolean resolveConfiguredZonbaBranch(Entity entity, boolean original) {
        return TechniqueBranchRoutingService.resolveBranchSelection(
                entity,
                BranchAssignableTechnique.SUKUNA_ZONBA,
                original
        );
    }
}
