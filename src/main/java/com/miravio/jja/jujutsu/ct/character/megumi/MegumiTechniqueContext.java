/*
 * Thin wrappers that forward this technique's branch-input and GUI-blocking questions to the
 * shared management services, passing the fixed value 6 and the entity's m_6144_ state.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.ct.management.TechniqueBranchAssignmentService;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementViewQuery;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class MegumiTechniqueContext {
    private MegumiTechniqueContext() {
    }

    static boolean effectiveBranchInput(Entity entity, String key) {
        return TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                entity,
                6,
                key,
                entity != null && entity.m_6144_()
        );
    }

    static boolean shouldBlockManagement(ServerPlayer player) {
        return TechniqueManagementViewQuery.shouldBlockAddonGui(player);
    }
}
